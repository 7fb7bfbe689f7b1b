/*
 * Enumerates ad formats: interstitial, rewarded, banner, or UNSPECIFIED.
 */
package ads;

public enum AdType {
  UNSPECIFIED,
  INTERSTITIAL,
  REWARDED,
  BANNER
}
