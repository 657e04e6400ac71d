/*
 * Parses version strings such as 1.2.3, 1.2-beta.4 or 2.0rc1 and decides whether one is newer than
 * another. Comparison runs in three stages: numeric parts, then pre-release stage, then build
 * number, and each stage is reached only when the one before it ties.
 */
package app.util;

import java.math.BigInteger;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VersionUtils {

    // основная часть и необязательный хвост: alpha/a, beta/b, rc; допускаем '.' или '-' перед номером билда
    public static final Pattern PATTERN_VERSION = Pattern.compile(
            "^(\\d+(?:\\.\\d+)*)(?:-?(alpha|a|beta|b|rc)[.-]?(\\d*))?$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Null becomes an empty string, which fails the pattern, so null, blank or malformed input
     * throws IllegalArgumentException; callers get a matcher that has already matched and is ready
     * for group calls.
     */
    public static Matcher matchVersion(String version) {
        // попытка распознать альфа/бета, а также принять 'a'/'b' как синонимы
        final String value = version == null ? "" : version.trim();

        // после вызова matcher.matches() метод group() возвращает:
        // group(1) — $1: основная числовая часть
        // group(2) — $2: суффикс (alpha/a/beta/b/rc) или null
        // group(3) — $3: номер билда или пусто

        Matcher matcher = PATTERN_VERSION.matcher(value);
        if(!matcher.matches()) throw new IllegalArgumentException("Неверный номер версии: " + version);
        return matcher;
    }

    /**
     * Returns true only when toCheck is strictly newer than current; equal versions give false,
     * and a malformed string in either argument throws from matchVersion.
     */
    public static boolean isNewerVersion(final String current, final String toCheck) {
        final Matcher matcherToCheck = matchVersion(toCheck);
        final Matcher matcherCurrent = matchVersion(current);

        // сравнение основных версий
        final String[] partsCandidate = matcherToCheck.group(1).split("\\.");
        final String[] partsCurrent = matcherCurrent.group(1).split("\\.");
        int c;
        for (int i = 0, max = Math.max(partsCandidate.length, partsCurrent.length); i < max; ++i) {
            // Missing parts count as zero, so 1.2 and 1.2.0 tie here; BigInteger keeps numeric
            // parts of any length from overflowing.
            final BigInteger candidate = i < partsCandidate.length ? new BigInteger(partsCandidate[i]) : BigInteger.ZERO;
            final BigInteger currentPart = i < partsCurrent.length ? new BigInteger(partsCurrent[i]) : BigInteger.ZERO;
            if ((c = candidate.compareTo(currentPart)) != 0) return c > 0;    // toCheck является более новым
        }

        // основные версии равны, сравнение суффиксов
        // 0 < 1 < 2 < 3 [alpha < beta < rc < stable]
        int candidateStage, currentStage;
        // The pattern admits only the listed suffixes, so default here can only be rc.
        switch (matcherToCheck.group(2) == null ? "" : matcherToCheck.group(2).toLowerCase(Locale.ROOT)) {
            case "alpha":
            case "a":
                candidateStage = 0;
                break;
            case "beta":
            case "b":
                candidateStage = 1;
                break;
            case "":
                candidateStage = 3;
                break;
            default:
                candidateStage = 2;
                break;
        }
        switch (matcherCurrent.group(2) == null ? "" : matcherCurrent.group(2).toLowerCase(Locale.ROOT)) {
            case "alpha":
            case "a":
                currentStage = 0;
                break;
            case "beta":
            case "b":
                currentStage = 1;
                break;
            case "":
                currentStage = 3;
                break;
            default:
                currentStage = 2;
                break;
        }
        // Example: current 1.2-beta.3 and toCheck 1.2-rc give stage 2 against stage 1, so toCheck
        // is newer without comparing build numbers.
        if ((c = Integer.compare(candidateStage, currentStage)) != 0) return c > 0;

        // сравнение номеров билдов
        final String candidateBuildStr = matcherToCheck.group(3);
        final String currentBuildStr = matcherCurrent.group(3);
        // Group 3 is null when no suffix matched and empty when a suffix had no number; both count
        // as build 0, so 1.0-rc equals 1.0-rc0.
        final BigInteger candidateBuild = candidateBuildStr == null || candidateBuildStr.isEmpty()
                ?   BigInteger.ZERO
                :   new BigInteger(candidateBuildStr);
        final BigInteger currentBuild = currentBuildStr == null || currentBuildStr.isEmpty()
                ?   BigInteger.ZERO
                :   new BigInteger(currentBuildStr);
        return candidateBuild.compareTo(currentBuild) > 0;
    }

}
