// Stand-in for Curios' CurioChangeEvent: what a living entity wears in a curio slot changed.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class CurioChangeEvent extends LivingEvent {
    public CurioChangeEvent(LivingEntity entity) {
        super(entity);
    }
}
