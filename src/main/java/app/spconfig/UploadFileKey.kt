/*
 * A singleton SpConfigKey whose spName is the fixed name passed to its constructor.
 */
package app.spconfig

object UploadFileKey : SpConfigKey("UPLOAD_FILE")
