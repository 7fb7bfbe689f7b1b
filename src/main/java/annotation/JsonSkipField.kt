package annotation

/** Marks a field that [com.galtenor.app.util.JsonUtil.getGsonWithExclusions] leaves out when it reads JSON. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonSkipField
