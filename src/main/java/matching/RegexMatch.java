package matching;

import java.util.regex.Matcher;

/** Kotlin's MatcherMatchResult: a successful match and its lazily made group list. */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;
    public Object groupValues;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
