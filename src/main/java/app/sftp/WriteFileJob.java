/*
 * Writes a byte array to a remote file, replacing its contents. The path is opened for writing
 * with create and truncate, and the data is sent in slices of at most 32768 bytes. The handle is
 * closed on both success and failure. Errors are logged with the path and rethrown unchanged.
 */
package app.sftp;

import kotlin.collections.SetsKt;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.io.CloseableKt;

import org.apache.sshd.sftp.client.SftpClient;

import java.util.Set;

public final class WriteFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String path;
   public final byte[] data;

   public WriteFileJob(SftpService service, String path, byte[] data, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.path = path;
      this.data = data;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((WriteFileJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new WriteFileJob(this.service, this.path, this.data, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      try {
         SftpClient client = SftpService.client(this.service);
         // Create makes a missing file and Truncate drops the old contents, so a shorter write
         // leaves no stale bytes after the new data.
         Set<SftpClient.OpenMode> modes = SetsKt.setOf(new SftpClient.OpenMode[]{SftpClient.OpenMode.Write, SftpClient.OpenMode.Create, SftpClient.OpenMode.Truncate});
         SftpClient.CloseableHandle handle = client.open(this.path, modes);

         try {
            byte[] data = this.data;
            int offset = 0;

            // The same offset serves as both file position and array index. 70000 bytes go out at
            // offsets 0, 32768 and 65536 as 32768, 32768 and 4464 bytes. An empty array skips the
            // loop, leaving an empty file.
            while (offset < data.length) {
               int chunk = Math.min(32768, data.length - offset);
               client.write(handle, (long)offset, data, offset, chunk);
               offset += chunk;
            }
         } catch (Throwable failure) {
            // Closes the handle while keeping the write failure as the one thrown.
            CloseableKt.closeFinally(handle, failure);
            throw failure;
         }

         CloseableKt.closeFinally(handle, null);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to write file: " + this.path, e);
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
