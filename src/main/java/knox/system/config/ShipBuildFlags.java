package knox.system.config;

import android.os.SemSystemProperties;

public abstract class ShipBuildFlags {

  /**
   * Read once at class load; an unset ro.product_ship counts as a ship build.
   */
  public static final boolean isNonShipBuild = !SemSystemProperties.getBoolean("ro.product_ship", true);
  
}
