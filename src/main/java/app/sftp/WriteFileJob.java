package app.sftp;

import S2.z_2;

import android.util.Log;

import app.function.p_2;

import org.apache.sshd.sftp.client.SftpClient;

import java.util.Set;

/**
 * Writes a byte array to a remote file. Write, Create and Truncate mean a missing file is created
 * and old content is dropped first.
 */
public final class WriteFileJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;
   public final String $path;
   public final byte[] $data;

   public WriteFileJob(SftpService service, String path, byte[] data, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$path = path;
      this.$data = data;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((WriteFileJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new WriteFileJob(this.this$0, this.$path, this.$data, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      try {
         SftpClient client = SftpService.client(this.this$0);
         Set<SftpClient.OpenMode> modes = z_2.a0(new SftpClient.OpenMode[]{SftpClient.OpenMode.Write, SftpClient.OpenMode.Create, SftpClient.OpenMode.Truncate});
         SftpClient.CloseableHandle handle = client.open(this.$path, modes);

         try {
            byte[] data = this.$data;
            int offset = 0;

            // Data goes in 32 KiB chunks, each at its matching file offset. For example, 70000
            // bytes go as 32768, 32768 and 4464. Empty data opens and truncates the file without
            // any write.
            while (offset < data.length) {
               int chunk = Math.min(32768, data.length - offset);
               client.write(handle, (long)offset, data, offset, chunk);
               offset += chunk;
            }
         } catch (Throwable failure) {
            org.slf4j.helpers.f_2.i(handle, failure);
            throw failure;
         }

         org.slf4j.helpers.f_2.i(handle, null);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to write file: " + this.$path, e);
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
