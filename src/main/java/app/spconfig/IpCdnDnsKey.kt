/*
 * A singleton SpConfigKey that carries one fixed preferences name as spName.
 */
package app.spconfig

object IpCdnDnsKey : SpConfigKey("ip_cdn_dns_config")
