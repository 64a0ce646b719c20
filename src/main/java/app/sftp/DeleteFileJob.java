/*
 * Deletes a remote path over SFTP as a coroutine body. The service's client from
 * SftpService.client either removes a single entry, or, when recursive is set, the path goes to
 * SftpService.deleteRecursive. invoke builds a fresh copy through create and runs it at once. The
 * body never suspends, so the blocking SFTP call runs on whatever dispatcher started the
 * coroutine. Failures are logged and rethrown unchanged.
 */
package app.sftp;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.apache.sshd.sftp.client.SftpClient;

public final class DeleteFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String path;
   public final boolean recursive;
   public final SftpService service;

   public DeleteFileJob(SftpService service, boolean recursive, String path, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.recursive = recursive;
      this.path = path;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((DeleteFileJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DeleteFileJob(this.service, this.recursive, this.path, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the coroutine was resumed with a failure, before any SFTP work starts.
      ResultKt.throwOnFailure(result);

      try {
         SftpClient client = SftpService.client(this.service);
         if (this.recursive) {
            SftpService.deleteRecursive(client, this.path);
         } else {
            client.remove(this.path);
         }
      } catch (Exception e) {
         Log.e("SftpService", "Failed to delete: " + this.path, e);
         // sneakyThrow itself throws the original checked exception; this throw only marks the
         // branch as ending for the compiler.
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
