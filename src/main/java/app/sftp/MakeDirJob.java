/*
 * Creates one remote directory over SFTP as a coroutine body that runs the blocking mkdir call
 * directly. Any failure is logged and rethrown unchanged. On success the body completes with Unit.
 */
package app.sftp;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class MakeDirJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String path;

   public MakeDirJob(SftpService service, String path, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.path = path;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((MakeDirJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Each coroutine run gets a new instance carrying the same service and path, bound to the
      // new completion.
      return new MakeDirJob(this.service, this.path, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      try {
         SftpService.client(this.service).mkdir(this.path);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to mkdir: " + this.path, e);
         // The failure is logged with the path first; then the original exception propagates
         // through sneakyThrow without wrapping.
         throw sneakyThrow(e);
      }

      return Unit.INSTANCE;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
