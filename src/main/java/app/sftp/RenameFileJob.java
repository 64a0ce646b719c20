/*
 * Renames or moves a remote path from oldPath to newPath over SFTP as a coroutine body that never
 * suspends, completing with Unit.
 */
package app.sftp;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RenameFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String oldPath;
   public final String newPath;

   public RenameFileJob(SftpService service, String oldPath, String newPath, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.oldPath = oldPath;
      this.newPath = newPath;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((RenameFileJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new RenameFileJob(this.service, this.oldPath, this.newPath, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      try {
         // The two-argument rename is called without any rename options, so the server's default
         // behaviour applies when newPath already exists.
         SftpService.client(this.service).rename(this.oldPath, this.newPath);
      } catch (Exception e) {
         // Both paths go into the log entry, so a failed move can be traced from either side. The
         // original exception then propagates through sneakyThrow.
         Log.e("SftpService", "Failed to rename: " + this.oldPath + " -> " + this.newPath, e);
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
