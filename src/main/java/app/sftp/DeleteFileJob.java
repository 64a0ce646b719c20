package app.sftp;

import android.util.Log;

import app.function.p_2;

import org.apache.sshd.sftp.client.SftpClient;

/**
 * Deletes one remote path: a single remove, or the service's recursive delete when the recursive
 * flag is set.
 */
public final class DeleteFileJob extends W2.g_2 implements p_2 {
   public final String $path;
   public final boolean $recursive;
   public final SftpService this$0;

   public DeleteFileJob(SftpService service, boolean recursive, String path, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$recursive = recursive;
      this.$path = path;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((DeleteFileJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new DeleteFileJob(this.this$0, this.$recursive, this.$path, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      try {
         SftpClient client = SftpService.client(this.this$0);
         if (this.$recursive) {
            SftpService.deleteRecursive(client, this.$path);
         } else {
            client.remove(this.$path);
         }
      } catch (Exception e) {
         Log.e("SftpService", "Failed to delete: " + this.$path, e);
         throw sneakyThrow(e);
      }

      return R2.k_2.a;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
