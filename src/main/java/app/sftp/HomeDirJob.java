package app.sftp;

import android.util.Log;

import app.function.p_2;

public final class HomeDirJob extends W2.g_2 implements p_2 {
   public final SftpService this$0;

   public HomeDirJob(SftpService service, U2.c_2 completion) {
      super(2, completion);
      this.this$0 = service;
   }

   @Override
   public final Object g(Object scope, Object completion) {
      return ((HomeDirJob)this.j((U2.c_2)completion, scope)).n(R2.k_2.a);
   }

   @Override
   public final U2.c_2 j(U2.c_2 completion, Object value) {
      return new HomeDirJob(this.this$0, completion);
   }

   @Override
   public final Object n(Object result) {
      n4.a_2.o0(result);

      String homeDirectory;
      try {
         // Resolving "." asks the server for the session's starting directory as an absolute path.
         homeDirectory = SftpService.client(this.this$0).canonicalPath(".");
      } catch (Exception e) {
         Log.w("SftpService", "Failed to get home directory", e);
         homeDirectory = "/";
      }

      return homeDirectory;
   }
}
