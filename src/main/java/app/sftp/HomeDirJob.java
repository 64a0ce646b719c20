/*
 * Resolves the remote home directory by asking the service's SFTP client for the canonical form of
 * "." inside a coroutine body that never suspends.
 */
package app.sftp;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class HomeDirJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;

   public HomeDirJob(SftpService service, Continuation completion) {
      super(2, completion);
      this.service = service;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((HomeDirJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new HomeDirJob(this.service, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      String homeDirectory;
      try {
         homeDirectory = SftpService.client(this.service).canonicalPath(".");
      } catch (Exception e) {
         Log.w("SftpService", "Failed to get home directory", e);
         // Any failure is logged as a warning and replaced by "/", so callers get a usable path
         // instead of an exception.
         homeDirectory = "/";
      }

      return homeDirectory;
   }
}
