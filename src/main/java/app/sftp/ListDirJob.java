/*
 * Lists a remote directory as a sorted list of FileTreeNode values. Entries from readDir are
 * filtered, then converted with their full paths, sizes and modification times. They are ordered
 * by a KeyComparator built over a SortKeySelector. The body runs the blocking SFTP calls without
 * suspending. Any exception during reading, conversion or sorting is logged with the directory
 * path and rethrown unchanged.
 */
package app.sftp;

import android.util.Log;

import comparison.KeyComparator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import app.model.FileTreeNode;

import org.apache.sshd.sftp.client.SftpClient;

import sorting.SortKeySelector;

import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;

public final class ListDirJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SftpService service;
   public final String path;

   public ListDirJob(SftpService service, String path, Continuation completion) {
      super(2, completion);
      this.service = service;
      this.path = path;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ListDirJob)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ListDirJob(this.service, this.path, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      try {
         Iterable<SftpClient.DirEntry> entries = SftpService.client(this.service).readDir(this.path);
         // Fails with an exception, caught below, if the client returns no iterable.
         Intrinsics.checkNotNull(entries);
         ArrayList<SftpClient.DirEntry> visibleEntries = new ArrayList<>();

         for (SftpClient.DirEntry entry : entries) {
            // Skips the self and parent entries the server reports, so the result holds only real
            // children.
            if (!Intrinsics.areEqual(entry.getFilename(), ".") && !Intrinsics.areEqual(entry.getFilename(), "..")) {
               visibleEntries.add(entry);
            }
         }

         // The initial capacity equals the number of kept entries, since each becomes exactly one
         // node.
         ArrayList<FileTreeNode> nodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(visibleEntries, 10));

         for (SftpClient.DirEntry entry : visibleEntries) {
            SftpClient.Attributes attributes = entry.getAttributes();
            boolean isDirectory = attributes.isDirectory();
            boolean isSymbolicLink = attributes.isSymbolicLink();
            String fullPath;
            // Joining against the root avoids a doubled slash: path "/" and name "a.txt" give
            // "/a.txt", while "/home/u" gives "/home/u/a.txt".
            if (Intrinsics.areEqual(this.path, "/")) {
               String childName = entry.getFilename();
               StringBuilder builder = new StringBuilder();
               builder.append("/");
               builder.append(childName);
               fullPath = builder.toString();
            } else {
               String childName = entry.getFilename();
               StringBuilder builder = new StringBuilder();
               builder.append(this.path);
               builder.append("/");
               builder.append(childName);
               fullPath = builder.toString();
            }

            String name = entry.getFilename();
            long size = attributes.getSize();
            FileTime modifyTime = attributes.getModifyTime();
            long modified;
            // Entries without a modification time get 0 rather than failing.
            if (modifyTime != null) {
               modified = modifyTime.toMillis();
            } else {
               modified = 0L;
            }

            // The last four constructor arguments are the same fixed values for every listed
            // entry.
            nodes.add(new FileTreeNode(name, fullPath, isDirectory, size, modified, isSymbolicLink, false, false, null, 0));
         }

         SortKeySelector keySelector = new SortKeySelector(1);
         KeyComparator comparator = new KeyComparator(1, keySelector);
         // Empty and single-node lists are returned as a copy without sorting.
         if (nodes.size() <= 1) {
            return CollectionsKt.toList(nodes);
         }

         Object[] sorted = nodes.toArray(new Object[0]);
         if (sorted.length > 1) {
            // Arrays.sort on objects is stable, so nodes the comparator ranks equal keep the order
            // the server listed them in.
            Arrays.sort(sorted, comparator);
         }

         // Wraps the sorted array as a fixed-size list rather than copying it.
         return ArraysKt.asList(sorted);
      } catch (Exception e) {
         Log.e("SftpService", "Failed to list directory: " + this.path, e);
         // The throw only marks the branch as ending; sneakyThrow itself throws the original
         // exception.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
