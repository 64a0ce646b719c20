package app.sftp;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the saved label and result while readFile is suspended. On resume it re-enters readFile
 * with null as the first argument.
 */
public final class ReadFileContinuation extends ContinuationImpl {
   public int label;
   public Object result;
   public final SftpService service;

   public ReadFileContinuation(SftpService service, ContinuationImpl completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Marks the call as resumed so the service method continues from its saved state.
      this.label |= 0x80000000;
      return this.service.readFile(null, this);
   }
}
