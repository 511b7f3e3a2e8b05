package ro.dalvetec.annotations.obfuscate;

/**
 * Tells the obfuscator which names of the annotated type it must leave as they are.
 */
public @interface SkipObfuscate {
  /**
   * @return the level of the class names kept.
   */
  SkipLevel classes();

  /**
   * @return the level of the field names kept.
   */
  SkipLevel fields();

  /**
   * @return the level of the method names kept.
   */
  SkipLevel methods();
}
