package I0;

import kotlin.NoWhenBranchMatchedException;

/** Kotlin's NoWhenBranchMatchedException. */
public class m_2 extends NoWhenBranchMatchedException {
}
