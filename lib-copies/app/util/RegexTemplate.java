/*
 * Text helpers for regular-expression templates. escape puts a backslash in front of characters
 * that have meaning in a regex. expandTemplate fills numbered placeholders in a template with text
 * cut from a source string by Span start and end offsets. Each helper walks its input once and
 * builds a new string.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.Span;

public abstract class RegexTemplate {
    /**
     * Matches $ followed by digits, or ${digits:/downcase} or ${digits:/upcase}; \d+ is greedy, so
     * $12 refers to span 12.
     */
    public static final Pattern placeholderPattern;

    static {
        placeholderPattern = Pattern.compile("\\$(\\d+)|\\$\\{(\\d+):/(downcase|upcase)\\}");
    }

    /**
     * Copies every character and puts a backslash before each one in the case list. Example:
     * "a.b$" becomes "a\.b\$".
     */
    public static String escape(CharSequence charSequence) {
        int n = charSequence.length();
        StringBuilder stringBuilder = new StringBuilder(n);
        for (int i = 0; i < n; ++i) {
            char c = charSequence.charAt(i);
            switch (c) {
                case '#':
                case '$':
                case '?':
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '.':
                case '[':
                case '\\':
                case ']':
                case '^':
                case '{':
                case '|':
                case '}':
                    stringBuilder.append('\\');
                    break;
                default:
                    break;
            }
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    // Replaces $n and ${n:/downcase|upcase} with the text of span n, leading dots removed.
    public static String expandTemplate(CharSequence template, CharSequence text, Span[] spans) {
        Matcher matcher = placeholderPattern.matcher(template);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String replacement = matcher.group();
            // Only the braced form has a colonIndex. Example: ${2:/upcase} gives spanIndex 2 and
            // caseMode upcase, while $7 gives spanIndex 7 and no case mode.
            int colonIndex = replacement.indexOf(58);
            Span span = null;
            int spanIndex;
            String caseMode;
            if (colonIndex != -1) {
                spanIndex = Integer.parseInt(replacement.substring(2, colonIndex));
                caseMode = replacement.substring(colonIndex + 2, replacement.length() - 1);
            } else {
                spanIndex = Integer.parseInt(replacement.substring(1));
                caseMode = null;
            }
            // An index past the end of spans, or a null entry, leaves replacement as the matched
            // placeholder text, so the placeholder stays in the output.
            if (spans.length > spanIndex) {
                span = spans[spanIndex];
            }
            if (span != null) {
                CharSequence captured;
                // Strips every leading dot: a span covering ".ab" yields "ab", and a span of only
                // dots yields an empty string.
                for (captured = text.subSequence(span.start, span.end); captured.length() >= 1
                        && captured.charAt(0) == '.'; captured = captured.subSequence(1, captured.length())) {
                }
                if ("downcase".equals(caseMode)) {
                    replacement = captured.toString().toLowerCase();
                } else if ("upcase".equals(caseMode)) {
                    replacement = captured.toString().toUpperCase();
                } else {
                    replacement = captured.toString();
                }
            }
            // quoteReplacement stops $ and backslashes in the captured text from being read as
            // group references by appendReplacement.
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
