/*
 * Fetches the attributes of a remote path over SFTP as a coroutine body and returns the client's
 * SftpClient.Attributes object as its result.
 */
package app.sftp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.apache.sshd.sftp.client.SftpClient;

public final class StatFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String path;

   public StatFileJob(SftpService service, String path, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.path = path;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((StatFileJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new StatFileJob(this.service, this.path, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Any failure the coroutine was resumed with is rethrown before the SFTP call.
      ResultKt.throwOnFailure(result);
      try {
         // stat follows symbolic links, so a link path reports its target's attributes.
         SftpClient.Attributes attributes = SftpService.client(this.service).stat(this.path);
         return attributes;
      } catch (Exception e) {
         // Unlike the other jobs here, the failure is not logged; the original exception reaches
         // the caller unchanged through sneakyThrow.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
