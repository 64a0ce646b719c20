package app.sftp;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the saved label and result while the service's homeDir call is suspended, then re-enters
 * homeDir on resume.
 */
public final class HomeDirContinuation extends ContinuationImpl {
   public int label;
   public Object result;
   public final SftpService service;

   public HomeDirContinuation(SftpService service, ContinuationImpl completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Marks the call as resumed so the service method continues from its saved state.
      this.label |= 0x80000000;
      return this.service.homeDir(this);
   }
}
