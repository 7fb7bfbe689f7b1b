package collections.util

import lists.CompactList
import scopes.Scope
import java.util.LinkedHashSet

object CollectionUtils {

    /**
     * 把两个集合合并成一个集合，优先复用已有的 LinkedHashSet：
     *  - 如果第二个集合空 -> 原样返回第一个（可能是 null）。
     *  - 如果第一个为空 -> 直接返回第二个集合本身（不复制）。
     *  - 如果第一个是 LinkedHashSet -> 直接 addAll，返回第一个。
     *  - 否则 new LinkedHashSet(first) + addAll(second)。
     *
     * 注意：
     *  - 运行时实际上要么返回 first（可能为 null）或 second，要么是一个 LinkedHashSet。
     *
     * @param first  可能为 null 的第一个集合
     * @param second 不为 null 的第二个集合
     * @return 合并后的集合（可能是 first 本身，或新建的 LinkedHashSet）
     */
    @JvmStatic
    fun <T> merge(
        first: Collection<T>?,
        second: Collection<T>
    ): Collection<T>? {

        // 第二个集合为空：没必要动，直接把第一个返回（可能是 null）
        if (second.isEmpty()) {
            return first
        }

        // 第一个集合为 null：直接用第二个
        if (first == null) {
            // Returned as is, not copied, so the result may be the caller's own second collection.
            return second
        }

        // 第一个是 LinkedHashSet：直接往里面 addAll，语义上相当于“合并到 first 上”
        if (first is LinkedHashSet<*>) {
            @Suppress("UNCHECKED_CAST")
            val set = first as LinkedHashSet<T>
            // Mutates the caller's set in place; anyone holding first sees second's elements
            // added.
            set.addAll(second)
            return set
        }

        // 普通集合：为了不污染原集合，新建一个 LinkedHashSet 容器
        val result = LinkedHashSet<T>(first)
        result.addAll(second)
        return result
    }

    /**
     * 跳过 null 和空作用域，其余按原顺序收集。
     */
    @JvmStatic
    fun filterScopes(scopes: Iterable<Scope?>): CompactList<Scope> { val result = CompactList<Scope>();
        for (scope in scopes) {
            // Compared by identity, so only the Scope.Empty instance itself is skipped.
            if (scope != null && scope !== Scope.Empty) {
                result.add(scope);
            }
        }
        return result;
    }

}
