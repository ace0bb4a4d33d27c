// Stand-in for Forge's RegisterEvent: posted on a mod's bus when registration runs.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
