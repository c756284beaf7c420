/*
 * Wraps a Forge network context so payload handlers can queue work and read the sending player.
 */
package com.velvinex.adminpanel.network;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class PayloadContext {
	private final NetworkEvent.Context context;

	/**
	 * Package-private, so only this network package can create one.
	 */
	PayloadContext(NetworkEvent.Context context) {
		this.context = context;
	}

	public void enqueueWork(Runnable work) {
		this.context.enqueueWork(work);
	}

	public Player player() {
		return this.context.getSender();
	}
}
