package app.sftp;

import android.util.Log;

import app.function.p_2;

/**
 * Creates one remote directory with a single mkdir request. Missing parent directories are not
 * created by this job.
 */
public final class MakeDirJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;
   public final String $path;

   public MakeDirJob(SftpService service, String path, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
      this.$path = path;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((MakeDirJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new MakeDirJob(this.this$0, this.$path, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      try {
         SftpService.client(this.this$0).mkdir(this.$path);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to mkdir: " + this.$path, e);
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
