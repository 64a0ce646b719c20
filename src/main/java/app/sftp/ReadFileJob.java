/*
 * Reads a whole remote file into a byte array. The path is opened read-only and read in 32768-byte
 * requests at growing offsets into an in-memory stream. The handle is closed whether reading
 * succeeds or fails. Errors from opening, reading or closing are logged with the path and rethrown
 * unchanged.
 */
package app.sftp;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.io.CloseableKt;

import org.apache.sshd.sftp.client.SftpClient;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;

public final class ReadFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String path;

   public ReadFileJob(SftpService service, String path, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.path = path;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ReadFileJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ReadFileJob(this.service, this.path, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      try {
         SftpClient client = SftpService.client(this.service);
         Set<SftpClient.OpenMode> modes = Collections.singleton(SftpClient.OpenMode.Read);
         SftpClient.CloseableHandle handle = client.open(this.path, modes);

         byte[] data;
         try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[32768];
            long offset = 0L;

            while (true) {
               // The offset advances by the bytes actually returned, so short reads are handled. A
               // 70000-byte file takes reads of 32768, 32768 and 4464 bytes, then a read at 70000
               // returns no data and ends the loop.
               int read = client.read(handle, offset, buffer, 0, 32768);
               if (read <= 0) {
                  data = output.toByteArray();
                  break;
               }

               output.write(buffer, 0, read);
               offset += (long)read;
            }
         } catch (Throwable failure) {
            // Closes the handle while keeping the read failure as the one thrown, with any close
            // error attached to it.
            CloseableKt.closeFinally(handle, failure);
            throw failure;
         }

         // A failure while closing after a successful read propagates and is logged below.
         CloseableKt.closeFinally(handle, null);
         return data;
      } catch (Exception e) {
         Log.e("SftpService", "Failed to read file: " + this.path, e);
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
