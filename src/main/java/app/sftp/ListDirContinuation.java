package app.sftp;

/**
 * Holds the saved label and result while listDir is suspended. On resume it re-enters listDir with
 * null as the first argument.
 */
public final class ListDirContinuation extends W2.c_2 {
   public int label;
   public Object result;
   public final SftpService this$0;

   public ListDirContinuation(SftpService service, W2.c_2 completion) {
      super(completion);
      this.this$0 = service;
   }

   @Override
   public final Object n(Object result) {
      this.result = result;
      // Marks the call as resumed so the service method continues from its saved state.
      this.label |= 0x80000000;
      return this.this$0.listDir(null, this);
   }
}
