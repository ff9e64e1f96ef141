/*
 * Provides a view model factory, a wall-clock time source and a job scheduling configuration from
 * one class. get builds a JobConfig with a fresh instance as its clock and one JobPolicy per
 * priority.
 */
package app.scheduling;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SchedulerConfigFactory implements ViewModelFactory, Clock, ConfigProvider {
    public static SchedulerConfigFactory instance;

    @Override // ViewModelFactory
    public ViewModel create(Class modelClass) {
        return new ViewModelImpl();
    }

    @Override // Clock
    public long now() {
        return System.currentTimeMillis();
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Without GET_SIGNATURES the signatures field is left null.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    /**
     * Rejects every input.
     */
    public boolean accepts(CharSequence sequence) {
        return false;
    }

    @Override // ConfigProvider
    public Object get() {
        SchedulerConfigFactory clock = new SchedulerConfigFactory();
        HashMap<JobPriority, JobPolicy> hashMap = new HashMap<>();
        Set<ConstraintType> set = Collections.EMPTY_SET;
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(JobPriority.DEFAULT, new JobPolicy(30000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(JobPriority.HIGHEST, new JobPolicy(1000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        Set<ConstraintType> idleUnmetered = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ConstraintType.NETWORK_UNMETERED, ConstraintType.DEVICE_IDLE)));
        if (idleUnmetered == null) {
            throw new NullPointerException("Null flags");
        }
        hashMap.put(JobPriority.VERY_LOW, new JobPolicy(86400000L, 86400000L, idleUnmetered));
        // Three priorities are put, so adding a JobPriority constant without its own put makes get
        // throw.
        if (hashMap.keySet().size() >= JobPriority.values().length) {
            new HashMap<>();
            return new JobConfig(clock, hashMap);
        }
        throw new IllegalStateException("Not all priorities have been configured");
    }
}
