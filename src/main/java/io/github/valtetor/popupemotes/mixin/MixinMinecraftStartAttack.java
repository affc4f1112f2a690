/*
 * Records whether the attack key was pressed while the emote pie overlay is active. On the first
 * attack after the overlay has closed, it resets the shadowed field f_91078_ to zero and clears
 * the mark.
 */
package io.github.valtetor.popupemotes.mixin;

import io.github.valtetor.popupemotes.client.gui.EmotePieOverlay;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class MixinMinecraftStartAttack {
    @Shadow protected int f_91078_;

    /**
     * Static, so it is shared by every Minecraft instance. It stays true through later presses on
     * the pie and is cleared only by the first attack once the overlay is gone.
     */
    @Unique
    private static boolean popUpEmotes$clickedOnPie = false;

    @Inject(method = "startAttack()Z", at = @At("HEAD"))
    private void onStartAttack(CallbackInfoReturnable<Boolean> cir) {
        if (EmotePieOverlay.isActive()) {
            popUpEmotes$clickedOnPie = true;
        } else if (popUpEmotes$clickedOnPie) {
            this.f_91078_ = 0;
            popUpEmotes$clickedOnPie = false;
        }
    }
}
