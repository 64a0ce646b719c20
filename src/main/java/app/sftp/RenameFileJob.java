package app.sftp;

import android.util.Log;

import app.function.p_2;

/**
 * Renames or moves one remote path to another with a single rename request.
 */
public final class RenameFileJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;
   public final String $oldPath;
   public final String $newPath;

   public RenameFileJob(SftpService service, String oldPath, String newPath, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$oldPath = oldPath;
      this.$newPath = newPath;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((RenameFileJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new RenameFileJob(this.this$0, this.$oldPath, this.$newPath, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      try {
         SftpService.client(this.this$0).rename(this.$oldPath, this.$newPath);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to rename: " + this.$oldPath + " -> " + this.$newPath, e);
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
