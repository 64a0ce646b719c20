package app.sftp;

import android.util.Log;

import app.function.p_2;

import org.apache.sshd.sftp.client.SftpClient;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;

/**
 * Reads a whole remote file into memory through one read-only handle, using 32 KiB requests at
 * increasing offsets.
 */
public final class ReadFileJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;
   public final String $path;

   public ReadFileJob(SftpService service, String path, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$path = path;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((ReadFileJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new ReadFileJob(this.this$0, this.$path, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      try {
         SftpClient client = SftpService.client(this.this$0);
         Set<SftpClient.OpenMode> modes = Collections.singleton(SftpClient.OpenMode.Read);
         SftpClient.CloseableHandle handle = client.open(this.$path, modes);

         byte[] data;
         try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[32768];
            long offset = 0L;

            while (true) {
               int read = client.read(handle, offset, buffer, 0, 32768);
               // A result of zero or less ends the loop. The offset grows by the bytes actually
               // returned, so short reads are fine. For example, 70000 bytes come as 32768, 32768
               // and 4464, then 0.
               if (read <= 0) {
                  data = output.toByteArray();
                  break;
               }

               output.write(buffer, 0, read);
               offset += (long)read;
            }
         } catch (Throwable failure) {
            org.slf4j.helpers.f_2.i(handle, failure);
            throw failure;
         }

         org.slf4j.helpers.f_2.i(handle, null);
         return data;
      } catch (Exception e) {
         Log.e("SftpService", "Failed to read file: " + this.$path, e);
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
