/*
 * Hides extended widgets only when no tool factory is registered for the form-design tool.
 */
package de.obvara.stage.product.signlivecc;

import com.rentatix.application.tool.ToolOutlet;

public class SignLiveCCConfig {

    public static boolean hideExtendedWidgets() {
        return ToolOutlet.get().lookupToolFactory(
                "com.rentatix.instrument.formdesign.FormDesignTool") == null;
    }

}
