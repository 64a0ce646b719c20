/*
 * Wraps either a TextPattern or a compiled java.util.regex Pattern, chosen by kind, and returns
 * its pattern text.
 */
package app.calendar;

import java.util.regex.Pattern;

import access.ReflectionAccessor;

import textmatch.TextPattern;

public final class PatternWrapper extends ReflectionAccessor {
   public final int kind;
   public final Object matcher;

   /**
    * Kind 1 builds a TextPattern and passes true when flags contain i. Other kinds put the flags
    * inline before the pattern, so ab with flags i compiles as (?i)ab.
    */
   public PatternWrapper(int kind, String pattern, String flags) {
      super(29);
      this.kind = kind;
      Object compiled;
      switch(this.kind) {
      case 1:
         compiled = new TextPattern(pattern, flags != null && flags.contains("i"));
         break;
      default:
         String source = pattern;
         if (flags != null) {
            // Inline flags must precede the pattern to affect it
            StringBuilder builder = new StringBuilder();
            builder.append("(?");
            builder.append(flags);
            builder.append(")");
            builder.append(pattern);
            source = builder.toString();
         }

         compiled = Pattern.compile(source);
      }

      this.matcher = compiled;
   }

   @Override
   public final String getPatternText() {
      switch(this.kind) {
      case 0:
         return ((Pattern)this.matcher).pattern();
      default:
         return ((TextPattern)this.matcher).source;
      }
   }
}
