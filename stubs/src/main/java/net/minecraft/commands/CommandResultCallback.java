// Stand-in for Minecraft's CommandResultCallback: told how a command ended.
package net.minecraft.commands;

/** Receives a command's result. */
public interface CommandResultCallback {
    CommandResultCallback EMPTY = (success, result) -> {
    };

    void onResult(boolean success, int result);
}
