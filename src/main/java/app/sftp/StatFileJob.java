package app.sftp;

import app.function.p_2;

import org.apache.sshd.sftp.client.SftpClient;

/**
 * Fetches the remote attributes for one path and returns them as they are.
 */
public final class StatFileJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;
   public final String $path;

   public StatFileJob(SftpService service, String path, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$path = path;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((StatFileJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new StatFileJob(this.this$0, this.$path, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);
      try {
         SftpClient.Attributes attributes = SftpService.client(this.this$0).stat(this.$path);
         return attributes;
      } catch (Exception e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
