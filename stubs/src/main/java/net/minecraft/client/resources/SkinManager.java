// Stand-in for Minecraft's SkinManager: the skin a profile is drawn with.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Iterator;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** Skins from profile textures: a textured profile gets its downloaded skin, others the default one. */
public class SkinManager {

    /** The skin of the profile's (unverified) textures property, or the default skin of its UUID. */
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        Iterator<Property> it = profile.properties().get("textures").iterator();
        if (it.hasNext()) {
            // Downloaded skins are stored under the hash of their texture data, as vanilla names them.
            return new PlayerSkin(Identifier.withDefaultNamespace("skins/" + sha1(it.next().value())), PlayerSkin.Model.WIDE);
        }
        boolean slim = (profile.id().hashCode() & 1) == 1;
        return new PlayerSkin(Identifier.withDefaultNamespace(slim ? "entity/player/slim/alex" : "entity/player/wide/steve"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
