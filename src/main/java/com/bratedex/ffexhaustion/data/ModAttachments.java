package com.bratedex.ffexhaustion.data;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Central registry of data attachments owned by this mod. Registry is bound
 * to the {@code ffexhaustion} mod id; the static {@link #EXHAUSTION} handle is
 * used to read or mutate {@link ExhaustionData}.
 */
public final class ModAttachments {

    /**
     * The namespace here must match the one used for modifier ids in ExhaustionStatusApplier.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "ffexhaustion");

    /**
     * The supplier defaults to a fresh zeroed ExhaustionData for players that have none; only
     * value and delay survive serialisation.
     */
    public static final Supplier<AttachmentType<ExhaustionData>> EXHAUSTION = ATTACHMENT_TYPES.register(
            "exhaustion",
            () -> AttachmentType.builder(ExhaustionData::new)
                    .serialize(ExhaustionData.CODEC)
                    .build()
    );

    private ModAttachments() {}
}
