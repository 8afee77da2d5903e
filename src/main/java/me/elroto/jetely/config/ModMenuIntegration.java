/*
 * Supplies Mod Menu with a config-screen factory that first rescans assets through AssetScanner on
 * every open, using the value obtained from class_310, and then opens ConfigScreen over the given
 * parent.
 */
package me.elroto.jetely.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.jetely.util.AssetScanner;

import net.minecraft.class_310;

@SuppressWarnings({"NullableProblems", "DataFlowIssue"})
public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            AssetScanner.rescanWith(class_310.method_1551().method_1478());
            return ConfigScreen.open(parent);
        };
    }
}
