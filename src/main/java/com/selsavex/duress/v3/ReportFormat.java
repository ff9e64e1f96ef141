/*
 * Display helpers for device reports. buildVerdict narrows a device's readiness checks to a set of
 * provider names and hands the report, that set and the current time to ReportParser.
 * formatTimestamp turns an RFC 3339 instant into short local text. summarizeChecks lists the first
 * three checks and appends a suffix that counts the rest.
 */
package com.selsavex.duress.v3;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Set;

import collections.EmptySet;
import collections.ListUtils;
import collections.Lists;
import errors.ErrorBox;
import hashing.HashUtil;
import app.release.ResponseMapper;
import support.Checks;

public final class ReportFormat {
    /**
     * Day and month with time, no year. Used when the instant falls on a different local day from
     * now.
     */
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd.MM HH:mm:ss");
    public static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * With no readiness report, both the null report and an empty provider set are passed to
     * ReportParser.
     */
    public static ReadinessVerdict buildVerdict(Device device, long now) {
        ReadinessReport report = device.readiness;
        Set scopedProviders = null;
        if (report != null) {
            // Keep the local agent and every provider whose state is known.
            ArrayList checks = new ArrayList();
            for (Object item : report.checks) {
                MonitorStep it = (MonitorStep) item;
                // The local agent stays even when its state is "unknown". Any other provider stays
                // only when its state is known.
                if (it.provider.equals("local_agent") || !it.state.equals("unknown")) {
                    checks.add(it);
                }
            }
            ArrayList scopedProviders2 = new ArrayList(Lists.sizeOrDefault(checks));
            for (Object item : checks) {
                MonitorStep provider = (MonitorStep) item;
                scopedProviders2.add(provider.provider);
            }
            // Turning the list into a set collapses a provider that appears in several checks into
            // one name.
            scopedProviders = ListUtils.toSet(scopedProviders2);
        }
        if (scopedProviders == null) {
            scopedProviders = EmptySet.INSTANCE;
        }
        return ReportParser.evaluateReadiness(report, scopedProviders, now);
    }

    public static String formatTimestamp(String rfc3339, Instant now, ZoneId zone) {
        Object selected;
        try {
            ZonedDateTime time = Instant.parse(rfc3339).atZone(zone);
            // Compares calendar days in the given zone, not 24-hour windows. A time late the
            // previous evening gets the dated format even if it is only minutes old.
            selected = Checks.areEqual(time.toLocalDate(), now.atZone(zone).toLocalDate()) ? "сегодня " + timeFormat.format(time) : dateTimeFormat.format(time);
        } catch (Throwable e) {
            selected = new ErrorBox(e);
        }
        // Unparsable timestamps are shown as they came.
        return (String) (!(selected instanceof ErrorBox) ? selected : rfc3339);
    }

    /**
     * With three checks or fewer no suffix is added. With five, the first three are joined by ", "
     * and the suffix is built from the remaining count 2 and " и ещё ".
     */
    public static String summarizeChecks(ArrayList checks) {
        return HashUtil.concat(ListUtils.joinToString(ListUtils.take(3, checks), ", ", null, null, new ResponseMapper(7), 30),
                checks.size() > 3 ? HashUtil.numberConcat(checks.size() - 3, " и ещё ") : "");
    }
}
