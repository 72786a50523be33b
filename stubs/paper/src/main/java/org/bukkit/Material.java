// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

import java.util.Locale;

/**
 * The materials Wuhc and its config name. Kinds: B solid block, N block that is not solid, I item
 * stacking to 64, P item stacking to 16, T unstackable item.
 */
public enum Material {
    AIR('N'), AMETHYST_BLOCK('B'), AMETHYST_CLUSTER('N'), ANVIL('B'), APPLE('I'), ARROW('I'), BARRIER('B'), BASALT('B'),
    BEACON('B'), BLACKSTONE('B'), BLAST_FURNACE('B'), BLAZE_ROD('I'), BOOK('I'), BOW('T'), BREAD('I'), BUNDLE('T'),
    CHAINMAIL_CHESTPLATE('T'), CHERRY_LEAVES('B'), CHERRY_LOG('B'), CHEST('B'), CHISELED_SANDSTONE('B'),
    CHISELED_STONE_BRICKS('B'), CLOCK('I'), COAL('I'), COAL_ORE('B'), COARSE_DIRT('B'), COBBLESTONE('B'), COBWEB('N'),
    COMPARATOR('N'), COMPASS('I'), COOKED_BEEF('I'), COPPER_INGOT('I'), COPPER_ORE('B'), CRAFTING_TABLE('B'),
    CROSSBOW('T'), CRYING_OBSIDIAN('B'), DARK_OAK_LOG('B'), DARK_OAK_PLANKS('B'), DIAMOND('I'), DIAMOND_ORE('B'),
    DIRT('B'), DRAGON_BREATH('I'), ECHO_SHARD('I'), ENDER_PEARL('P'), FEATHER('I'), FERMENTED_SPIDER_EYE('I'),
    GLASS('B'), GLOWSTONE('B'), GOLDEN_APPLE('I'), GOLD_INGOT('I'), GOLD_NUGGET('I'), GOLD_ORE('B'), GRASS_BLOCK('B'),
    GRAY_DYE('I'), HEART_OF_THE_SEA('I'), IRON_INGOT('I'), IRON_ORE('B'), IRON_PICKAXE('T'), IRON_SWORD('T'),
    KNOWLEDGE_BOOK('T'), LADDER('N'), LANTERN('N'), LEATHER('I'), LEATHER_BOOTS('T'), LIME_DYE('I'),
    MOSSY_COBBLESTONE('B'), NETHERITE_INGOT('I'), NETHERITE_SWORD('T'), NETHER_STAR('I'), OAK_FENCE('B'),
    OAK_LEAVES('B'), OAK_LOG('B'), OAK_PLANKS('B'), OBSIDIAN('B'), PAPER('I'), PINK_PETALS('N'), PLAYER_HEAD('N'),
    POLISHED_ANDESITE('B'), RAIL('N'), RAW_COPPER('I'), RAW_GOLD('I'), RAW_IRON('I'), REDSTONE('I'), REPEATER('N'),
    SANDSTONE('B'), SHEARS('T'), SHIELD('T'), SPRUCE_LEAVES('B'), SPRUCE_LOG('B'), STICK('I'), STONE('B'),
    STONE_BRICKS('B'), STONE_PICKAXE('T'), STRING('I'), TORCH('N'), TRIDENT('T'), TRIPWIRE_HOOK('N'), WHITE_BANNER('P');

    private final char kind;
    Material(char kind) { this.kind = kind; }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return kind == 'B'; }
    public int getMaxStackSize() { return kind == 'T' ? 1 : kind == 'P' ? 16 : 64; }

    /** Accepts "oak_log", "minecraft:oak_log" or "OAK LOG"; null for an unknown name. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try { return valueOf(key); } catch (IllegalArgumentException e) { return null; }
    }
}
