package ro.dalvetec.annotations.obfuscate;

/**
 * The members whose names the obfuscator keeps.
 */
public enum SkipLevel {
  /**
   * Nothing is asked for: the obfuscator's own choice.
   */
  NOT_SPECIFIED,
  /**
   * The public members keep their names.
   */
  PUBLIC
}
