/*
 * Builds lists of A/B test entries through a chain of step interfaces that one Builder object
 * implements, so calls go state, then prefix, then count or weights, and may start again from
 * state to add more specs. Each later withState call, and build, first commits the pending values
 * as a Spec. Build then keeps only running specs from enabled package types and gives each one a
 * group id from a counter that every builder shares. It expands each spec into one entry per
 * variant, with weights that sum to 1 within each group.
 */
package abtest

class LocalAbInfo private constructor(
    val prefix: String,
    val abCode: Int,
    val state: AbState,
    val group: Int,
    val weight: Double,
    val fullUserTag: String,
    val isFixedGrouping: Boolean,
) {
    /**
     * The name is the prefix followed by the variant index, so prefix AB with abCode 0 gives AB0.
     */
    val abName = "${prefix}${abCode}"

    override fun toString(): String {
        return "LocalAbInfo(abName='$abName', state=$state, group=$group, weight=$weight, fullUserTag=$fullUserTag, fixedGrouping=$isFixedGrouping)"
    }

    companion object {
        fun twoAbBuilder(): InitialStep = Builder.twoAbBuilder()

        fun maBuilder(): InitialStep = Builder.maBuilder()

        /**
         * Next candidate group id. It lives in the outer companion, so every builder in the
         * process shares it and it keeps rising across build calls.
         */
        private var nextId = 1
        /**
         * Holds the ids handed out by allocateGroupId; a group id set directly on a spec is not
         * recorded here.
         */
        private val usedIds = mutableSetOf<Int>()
    }

    enum class AbState {
        RUNNING,
        STOP___,
    }

    interface InitialStep {
        fun withState(state: AbState): PrefixStep
    }

    interface PrefixStep {
        fun withPrefix(prefix: String): Allocation
    }

    interface Allocation {
        fun withCount(count: Int): BuildStep
        fun withWeights(weights: List<Double>): BuildStep
    }

    interface BuildStep {
        fun withState(state: AbState): PrefixStep
        fun build(): List<LocalAbInfo>
    }

    /**
     * One mutable object serves as every step, and each method returns this typed as the next
     * step, so the compiler only allows the calls the chain permits next.
     */
    class Builder private constructor(private val packageType: PackageType) :
        InitialStep,
        PrefixStep,
        Allocation,
        BuildStep {

        /**
         * Holds the specs committed so far, while the fields below hold the spec still being
         * filled in.
         */
        private val specs = mutableListOf<Spec>()
        private var state: AbState? = null
        private var prefix: String? = null
        private var count: Int? = null
        private var weights: List<Double>? = null
        private var group: Int? = null
        private var fullUserTag: String = ""
        private var fixedGrouping: Boolean = false

        /**
         * Commits the spec being filled, if there is one, before starting a new one with this
         * state; this is how one chain defines several specs.
         */
        override fun withState(state: AbState): PrefixStep {
            commitSpec()
            this.state = state
            return this
        }

        override fun withPrefix(prefix: String): Allocation {
            // Only one or more uppercase ASCII letters pass, so AB is accepted while Ab or an
            // empty string throws IllegalArgumentException.
            require(prefixPattern.matches(prefix)) {
                "prefix must contain uppercase ASCII letters only: $prefix"
            }
            this.prefix = prefix
            return this
        }

        override fun withCount(count: Int): BuildStep {
            require(count > 0) { "count must be greater than 0" }
            this.count = count
            // Count and weights exclude each other, so whichever of withCount or withWeights ran
            // last wins.
            this.weights = null
            return this
        }

        override fun withWeights(weights: List<Double>): BuildStep {
            require(weights.isNotEmpty()) { "weights must not be empty" }
            require(weights.all { it.isFinite() && it > 0 }) {
                "weights must be finite and greater than 0"
            }
            val sum = weights.sum()
            // Scales the weights to sum to 1, so [1.0, 3.0] becomes [0.25, 0.75], and the list
            // size becomes the variant count.
            this.weights = weights.map { it / sum }
            this.count = null
            return this
        }

        override fun build(): List<LocalAbInfo> {
            commitSpec()
            return createInfos()
        }

        /**
         * Turns the pending fields into a Spec and then clears them.
         */
        private fun commitSpec() {
            val currentState = state
            val currentPrefix = prefix
            val currentCount = count
            val currentWeights = weights
            // Nothing is pending, as on the first withState call or a repeated build, so nothing
            // is committed.
            if (
                currentState == null &&
                currentPrefix == null &&
                currentCount == null &&
                currentWeights == null
            ) {
                return
            }

            require(currentState != null) { "state is required" }
            require(currentPrefix != null) { "prefix is required" }
            require(currentCount != null || currentWeights != null) {
                "count or weights is required"
            }

            specs.add(
                Spec(
                    packageType = packageType,
                    state = currentState,
                    prefix = currentPrefix,
                    count = currentCount,
                    weights = currentWeights,
                    group = group,
                    fullUserTag = fullUserTag,
                    fixedGrouping = fixedGrouping
                )
            )

            // Clearing lets the next withState start an empty spec, and it lets build call
            // commitSpec without adding the same spec twice.
            state = null
            prefix = null
            count = null
            weights = null
            group = null
            fullUserTag = ""
            fixedGrouping = false
        }

        private fun createInfos(): List<LocalAbInfo> {
            // Drops stopped specs and specs whose package type isEnabledPackage rejects.
            val runningSpecs = specs
                .filter { it.state == AbState.RUNNING }
                .filter { it.packageType.isEnabledPackage() }
            if (runningSpecs.isEmpty()) {
                return emptyList()
            }

            // Ids line up with runningSpecs by index. Each spec without its own group takes a
            // fresh id, so every build advances the shared counter.
            val groupIds = resolveGroupIds(runningSpecs)
            val result = mutableListOf<LocalAbInfo>()

            runningSpecs.forEachIndexed { specIndex, spec ->
                val groupId = groupIds[specIndex]
                // Only one of count and weights is set, so the variant count comes from whichever
                // one exists.
                val specCount = spec.count ?: requireNotNull(spec.weights).size
                // With a count of 4 and no weights, each variant gets 0.25.
                val specWeights = spec.weights ?: List(specCount) { 1.0 / specCount }
                require(specWeights.size == specCount) {
                    "weights size (${specWeights.size}) must equal count ($specCount)"
                }
                // abCode is the zero-based index of the variant within its spec.
                specWeights.forEachIndexed { abCodeIndex, weight ->
                    result.add(
                        LocalAbInfo(
                            prefix = spec.prefix,
                            abCode = abCodeIndex,
                            state = spec.state,
                            group = groupId,
                            weight = weight,
                            fullUserTag = spec.fullUserTag,
                            isFixedGrouping = spec.fixedGrouping
                        )
                    )
                }
            }

            // Weights are rescaled per group id, not per spec, so specs that share a group split
            // its total between them.
            return normalizeWeights(result)
        }

        private fun resolveGroupIds(specs: List<Spec>): List<Int> {
            return specs.map { spec ->
                spec.group ?: allocateGroupId()
            }
        }

        private fun normalizeWeights(infos: List<LocalAbInfo>): List<LocalAbInfo> {
            val groupTotals = infos
                .groupBy { it.group }
                .mapValues { (_, groupInfos) -> groupInfos.sumOf { it.weight } }

            return infos.map { info ->
                val total = requireNotNull(groupTotals[info.group])
                require(total > 0.0) { "total weight of group ${info.group} must be greater than 0" }
                LocalAbInfo(
                    prefix = info.prefix,
                    abCode = info.abCode,
                    state = info.state,
                    group = info.group,
                    weight = info.weight / total,
                    fullUserTag = info.fullUserTag,
                    isFixedGrouping = info.isFixedGrouping
                )
            }
        }

        /**
         * MA and ALL are enabled but TWO_A is not, so specs from twoAbBuilder produce no entries
         * and their build returns an empty list.
         */
        private fun PackageType.isEnabledPackage(): Boolean {
            return when (this) {
                PackageType.MA -> true
                PackageType.TWO_A -> false
                PackageType.ALL -> true
            }
        }

        companion object {
            private val prefixPattern = Regex("^[A-Z]+$")

            fun twoAbBuilder(): InitialStep = Builder(PackageType.TWO_A)

            fun maBuilder(): InitialStep = Builder(PackageType.MA)

            // Picks the lowest unused group id at or after nextId and marks it as used.
            private fun allocateGroupId(): Int {
                while (nextId in usedIds) {
                    nextId++
                }
                return nextId.also {
                    usedIds.add(it)
                    nextId++
                }
            }
        }
    }

    private enum class PackageType {
        MA,
        TWO_A,
        ALL,
    }

    /**
     * Snapshot of one committed spec. Exactly one of count and weights is non-null, because each
     * setter clears the other and commitSpec requires one of them.
     */
    private data class Spec(
        val packageType: PackageType,
        val state: AbState,
        val prefix: String,
        val count: Int?,
        val weights: List<Double>?,
        val group: Int?,
        val fullUserTag: String,
        val fixedGrouping: Boolean,
    )
}
