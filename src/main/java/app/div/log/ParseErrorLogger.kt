package app.div.log

import com.yandex.div.json.ParsingException
import com.yandex.div.json.expressions.ExpressionResolver

/** Parsing errors reported for a resolver are ignored. */
fun onParsingError(resolver: ExpressionResolver?, e: ParsingException) {
}
