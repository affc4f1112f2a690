/*
 * Cancels MouseHandler.grabMouse at its start whenever the emote pie overlay is active, so the
 * mouse is not grabbed while the pie menu is open.
 */
package io.github.valtetor.popupemotes.mixin;

import io.github.valtetor.popupemotes.client.gui.EmotePieOverlay;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MixinMouseHandlerGrab {
    @Inject(method = "grabMouse", at = @At("HEAD"), cancellable = true)
    private void onGrabMouseHead(CallbackInfo ci) {
        // This is checked on each call, so once the overlay closes, later grab calls run normally.
        if (EmotePieOverlay.isActive()) {
            ci.cancel();
        }
    }
}
