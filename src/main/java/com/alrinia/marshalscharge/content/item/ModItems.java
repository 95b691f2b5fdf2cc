/*
 * Declares every item in the marshals_charge namespace on one Forge DeferredRegister and adds most
 * of them to a single creative tab. Each public field is a RegistryObject handle created during
 * static initialization. The item constructors inside the suppliers run only later, when Forge
 * fires the item registry event on the bus passed to register. The private helpers each pick an
 * item class and hand its tier, material or profile to that supplier unchanged. The nested
 * subscriber runs while tabs are built and appends the handles in a fixed order.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

   /**
    * Must stay declared above every field that calls ITEMS.register or a helper. Static fields
    * initialize in textual order, so a field placed before this one would call register on null
    * and fail class initialization with a NullPointerException. Its namespace matches the modid in
    * the subscriber annotation below, and the two should be kept in step.
    */
   private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "marshals_charge");

   /**
    * The lambda is stored, not called. The RecruitArmorItem is built once when the registry event
    * runs, and calling get on this handle before then fails because no value is bound yet. Each
    * path must be unique within ITEMS.
    */
   public static final RegistryObject<Item> MARSHAL_RECRUIT_HOOD = ITEMS.register(
      "marshal_recruit_hood",
      () -> new RecruitArmorItem(ArmorItem.Type.HELMET)
   );
   public static final RegistryObject<Item> MARSHAL_RECRUIT_CHESTPLATE = ITEMS.register(
      "marshal_recruit_chestplate",
      () -> new RecruitArmorItem(ArmorItem.Type.CHESTPLATE)
   );
   public static final RegistryObject<Item> MARSHAL_RECRUIT_LEGGINGS = ITEMS.register(
      "marshal_recruit_leggings",
      () -> new RecruitArmorItem(ArmorItem.Type.LEGGINGS)
   );
   public static final RegistryObject<Item> MARSHAL_RECRUIT_BOOTS = ITEMS.register(
      "marshal_recruit_boots",
      () -> new RecruitArmorItem(ArmorItem.Type.BOOTS)
   );
   /**
    * The id the game uses is marshals_charge:marshal_starter_stone_spear; the field name plays no
    * part in it. Resources and saved item data follow that path, not the Java name.
    */
   public static final RegistryObject<Item> MARSHAL_RECRUIT_HALBERD = ITEMS.register(
      "marshal_starter_stone_spear",
      MarshalRecruitHalberdItem::new
   );

   /**
    * The rogue recruit set goes through a helper but covers the same four ArmorItem types as the
    * marshal recruit set above.
    */
   public static final RegistryObject<Item> ROGUE_RECRUIT_HOOD = rogueRecruitArmor("rogue_recruit_hood", ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> ROGUE_RECRUIT_TUNIC = rogueRecruitArmor("rogue_recruit_tunic", ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> ROGUE_RECRUIT_LEGGINGS = rogueRecruitArmor("rogue_recruit_leggings", ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> ROGUE_RECRUIT_BOOTS = rogueRecruitArmor("rogue_recruit_boots", ArmorItem.Type.BOOTS);
   public static final RegistryObject<Item> ROGUE_RECRUIT_STONE_DAGGER = ITEMS.register(
      "rogue_recruit_stone_dagger",
      RogueRecruitStoneDaggerItem::new
   );

   public static final RegistryObject<Item> DRUID_RECRUIT_HEADPIECE = druidRecruitArmor("druid_recruit_headpiece", ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> DRUID_RECRUIT_CHESTPIECE = druidRecruitArmor("druid_recruit_chestpiece", ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> DRUID_RECRUIT_LEGGINGS = druidRecruitArmor("druid_recruit_leggings", ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> DRUID_RECRUIT_BOOTS = druidRecruitArmor("druid_recruit_boots", ArmorItem.Type.BOOTS);
   /**
    * Uses the no-argument DruidStaffItem constructor, while the three staffs below pass a vanilla
    * Tier to the one-argument constructor.
    */
   public static final RegistryObject<Item> DRUID_SAPLING_STAFF = ITEMS.register("druid_sapling_staff", DruidStaffItem::new);
   public static final RegistryObject<Item> DRUID_IRON_STAFF = druidStaff("druid_iron_staff", Tiers.IRON);
   public static final RegistryObject<Item> DRUID_DIAMOND_STAFF = druidStaff("druid_diamond_staff", Tiers.DIAMOND);
   public static final RegistryObject<Item> DRUID_NETHERITE_STAFF = druidStaff("druid_netherite_staff", Tiers.NETHERITE);
   /**
    * Twelve entries, three DruidProgressionArmorMaterial values times four ArmorItem types. Each
    * pair appears once, and each gets its own path.
    */
   public static final RegistryObject<Item> DRUID_IRON_HELMET = druidProgressionArmor("druid_iron_helmet", DruidProgressionArmorMaterial.IRON, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> DRUID_IRON_TUNIC = druidProgressionArmor("druid_iron_tunic", DruidProgressionArmorMaterial.IRON, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> DRUID_IRON_LEGGINGS = druidProgressionArmor("druid_iron_leggings", DruidProgressionArmorMaterial.IRON, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> DRUID_IRON_BOOTS = druidProgressionArmor("druid_iron_boots", DruidProgressionArmorMaterial.IRON, ArmorItem.Type.BOOTS);
   public static final RegistryObject<Item> DRUID_DIAMOND_HELMET = druidProgressionArmor("druid_diamond_helmet", DruidProgressionArmorMaterial.DIAMOND, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> DRUID_DIAMOND_TUNIC = druidProgressionArmor("druid_diamond_tunic", DruidProgressionArmorMaterial.DIAMOND, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> DRUID_DIAMOND_LEGGINGS = druidProgressionArmor("druid_diamond_leggings", DruidProgressionArmorMaterial.DIAMOND, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> DRUID_DIAMOND_BOOTS = druidProgressionArmor("druid_diamond_boots", DruidProgressionArmorMaterial.DIAMOND, ArmorItem.Type.BOOTS);
   public static final RegistryObject<Item> DRUID_NETHERITE_HELMET = druidProgressionArmor("druid_netherite_helmet", DruidProgressionArmorMaterial.NETHERITE, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> DRUID_NETHERITE_TUNIC = druidProgressionArmor("druid_netherite_tunic", DruidProgressionArmorMaterial.NETHERITE, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> DRUID_NETHERITE_LEGGINGS = druidProgressionArmor("druid_netherite_leggings", DruidProgressionArmorMaterial.NETHERITE, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> DRUID_NETHERITE_BOOTS = druidProgressionArmor("druid_netherite_boots", DruidProgressionArmorMaterial.NETHERITE, ArmorItem.Type.BOOTS);
   /**
    * Daggers and swords share the same three vanilla Tiers; only the item class differs.
    */
   public static final RegistryObject<Item> ROGUE_IRON_DAGGER = rogueDagger("rogue_iron_dagger", Tiers.IRON);
   public static final RegistryObject<Item> ROGUE_DIAMOND_DAGGER = rogueDagger("rogue_diamond_dagger", Tiers.DIAMOND);
   public static final RegistryObject<Item> ROGUE_NETHERITE_DAGGER = rogueDagger("rogue_netherite_dagger", Tiers.NETHERITE);
   public static final RegistryObject<Item> ROGUE_IRON_SWORD = rogueSword("rogue_iron_sword", Tiers.IRON);
   public static final RegistryObject<Item> ROGUE_DIAMOND_SWORD = rogueSword("rogue_diamond_sword", Tiers.DIAMOND);
   public static final RegistryObject<Item> ROGUE_NETHERITE_SWORD = rogueSword("rogue_netherite_sword", Tiers.NETHERITE);
   /**
    * Same three-by-four layout as the druid progression armor, using RogueProgressionArmorMaterial
    * instead.
    */
   public static final RegistryObject<Item> ROGUE_IRON_HOOD = rogueProgressionArmor("rogue_iron_hood", RogueProgressionArmorMaterial.IRON, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> ROGUE_IRON_CHESTPIECE = rogueProgressionArmor("rogue_iron_chestpiece", RogueProgressionArmorMaterial.IRON, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> ROGUE_IRON_LEGGINGS = rogueProgressionArmor("rogue_iron_leggings", RogueProgressionArmorMaterial.IRON, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> ROGUE_IRON_BOOTS = rogueProgressionArmor("rogue_iron_boots", RogueProgressionArmorMaterial.IRON, ArmorItem.Type.BOOTS);
   public static final RegistryObject<Item> ROGUE_DIAMOND_HOOD = rogueProgressionArmor("rogue_diamond_hood", RogueProgressionArmorMaterial.DIAMOND, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> ROGUE_DIAMOND_CHESTPIECE = rogueProgressionArmor("rogue_diamond_chestpiece", RogueProgressionArmorMaterial.DIAMOND, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> ROGUE_DIAMOND_LEGGINGS = rogueProgressionArmor("rogue_diamond_leggings", RogueProgressionArmorMaterial.DIAMOND, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> ROGUE_DIAMOND_BOOTS = rogueProgressionArmor("rogue_diamond_boots", RogueProgressionArmorMaterial.DIAMOND, ArmorItem.Type.BOOTS);
   public static final RegistryObject<Item> ROGUE_NETHERITE_HOOD = rogueProgressionArmor("rogue_netherite_hood", RogueProgressionArmorMaterial.NETHERITE, ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> ROGUE_NETHERITE_CHESTPIECE = rogueProgressionArmor("rogue_netherite_chestpiece", RogueProgressionArmorMaterial.NETHERITE, ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> ROGUE_NETHERITE_LEGGINGS = rogueProgressionArmor("rogue_netherite_leggings", RogueProgressionArmorMaterial.NETHERITE, ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> ROGUE_NETHERITE_BOOTS = rogueProgressionArmor("rogue_netherite_boots", RogueProgressionArmorMaterial.NETHERITE, ArmorItem.Type.BOOTS);
   /**
    * The MarshalWeaponProfile is built once during class initialization and captured by the
    * supplier, so the item receives that same instance. Within each tier the two weapons differ
    * only in the first argument: 3 for the spear, polearm and halberd, and 4 for the longswords.
    * The second argument rises 0, 1, 2 from iron to netherite. The third is 3 for both iron
    * weapons and 1 above that.
    */
   public static final RegistryObject<Item> MARSHAL_IRON_SPEAR = snaringWeapon(
      "marshal_iron_spear",
      Tiers.IRON,
      new MarshalWeaponProfile(3, 0, 3)
   );
   public static final RegistryObject<Item> MARSHAL_IRON_LONGSWORD = snaringWeapon(
      "marshal_iron_longsword",
      Tiers.IRON,
      new MarshalWeaponProfile(4, 0, 3)
   );
   public static final RegistryObject<Item> MARSHAL_DIAMOND_POLEARM = snaringWeapon(
      "marshal_diamond_polearm",
      Tiers.DIAMOND,
      new MarshalWeaponProfile(3, 1, 1)
   );
   public static final RegistryObject<Item> MARSHAL_DIAMOND_LONGSWORD = snaringWeapon(
      "marshal_diamond_longsword",
      Tiers.DIAMOND,
      new MarshalWeaponProfile(4, 1, 1)
   );
   public static final RegistryObject<Item> MARSHAL_NETHERITE_HALBERD = snaringWeapon(
      "marshal_netherite_halberd",
      Tiers.NETHERITE,
      new MarshalWeaponProfile(3, 2, 1)
   );
   public static final RegistryObject<Item> MARSHAL_NETHERITE_LONGSWORD = snaringWeapon(
      "marshal_netherite_longsword",
      Tiers.NETHERITE,
      new MarshalWeaponProfile(4, 2, 1)
   );
   /**
    * Twelve commission pieces: STRIDE, ORDER and REGAL, each in all four ArmorItem types.
    */
   public static final RegistryObject<Item> MARSHAL_STRIDE_HELMET = commissionArmor(
      "marshal_stride_helmet",
      CommissionArmorMaterial.STRIDE,
      ArmorItem.Type.HELMET
   );
   public static final RegistryObject<Item> MARSHAL_STRIDE_CHESTPLATE = commissionArmor(
      "marshal_stride_chestplate",
      CommissionArmorMaterial.STRIDE,
      ArmorItem.Type.CHESTPLATE
   );
   public static final RegistryObject<Item> MARSHAL_STRIDE_LEGGINGS = commissionArmor(
      "marshal_stride_leggings",
      CommissionArmorMaterial.STRIDE,
      ArmorItem.Type.LEGGINGS
   );
   public static final RegistryObject<Item> MARSHAL_STRIDE_BOOTS = commissionArmor(
      "marshal_stride_boots",
      CommissionArmorMaterial.STRIDE,
      ArmorItem.Type.BOOTS
   );
   public static final RegistryObject<Item> MARSHAL_ORDER_HELMET = commissionArmor(
      "marshal_order_helmet",
      CommissionArmorMaterial.ORDER,
      ArmorItem.Type.HELMET
   );
   public static final RegistryObject<Item> MARSHAL_ORDER_CHESTPLATE = commissionArmor(
      "marshal_order_chestplate",
      CommissionArmorMaterial.ORDER,
      ArmorItem.Type.CHESTPLATE
   );
   public static final RegistryObject<Item> MARSHAL_ORDER_LEGGINGS = commissionArmor(
      "marshal_order_leggings",
      CommissionArmorMaterial.ORDER,
      ArmorItem.Type.LEGGINGS
   );
   public static final RegistryObject<Item> MARSHAL_ORDER_BOOTS = commissionArmor(
      "marshal_order_boots",
      CommissionArmorMaterial.ORDER,
      ArmorItem.Type.BOOTS
   );
   public static final RegistryObject<Item> MARSHAL_REGAL_HELMET = commissionArmor(
      "marshal_regal_helmet",
      CommissionArmorMaterial.REGAL,
      ArmorItem.Type.HELMET
   );
   public static final RegistryObject<Item> MARSHAL_REGAL_CHESTPLATE = commissionArmor(
      "marshal_regal_chestplate",
      CommissionArmorMaterial.REGAL,
      ArmorItem.Type.CHESTPLATE
   );
   public static final RegistryObject<Item> MARSHAL_REGAL_LEGGINGS = commissionArmor(
      "marshal_regal_leggings",
      CommissionArmorMaterial.REGAL,
      ArmorItem.Type.LEGGINGS
   );
   public static final RegistryObject<Item> MARSHAL_REGAL_BOOTS = commissionArmor(
      "marshal_regal_boots",
      CommissionArmorMaterial.REGAL,
      ArmorItem.Type.BOOTS
   );
   /**
    * The four Chandra pieces are registered but never accepted by the tab handler below, so that
    * tab does not list them.
    */
   public static final RegistryObject<Item> CHANDRA_HEADPIECE = chandraArmor("chandra_headpiece", ArmorItem.Type.HELMET);
   public static final RegistryObject<Item> CHANDRA_CHESTPIECE = chandraArmor("chandra_chestpiece", ArmorItem.Type.CHESTPLATE);
   public static final RegistryObject<Item> CHANDRA_LEGGINGS = chandraArmor("chandra_leggings", ArmorItem.Type.LEGGINGS);
   public static final RegistryObject<Item> CHANDRA_BOOTS = chandraArmor("chandra_boots", ArmorItem.Type.BOOTS);
   /**
    * A plain Item with no subclass, built with m_41487_ called on 1. Like the Chandra armor, it is
    * absent from the tab handler.
    */
   public static final RegistryObject<Item> DORDRICT_STAFF = ITEMS.register(
      "dordrict_staff",
      () -> new Item(new Item.Properties().m_41487_(1))
   );

   /**
    * The class holds only static state, so it is never instantiated.
    */
   private ModItems() {
   }

   /**
    * Attaches ITEMS to the given mod event bus so its registry event runs every supplier above.
    * Call it during mod construction, before registration begins. Without it no item is created
    * and every handle's get fails.
    */
   public static void register(IEventBus modEventBus) {
      ITEMS.register(modEventBus);
   }

   /**
    * The tier and profile are captured by the lambda and passed unchanged to
    * MarshalSnaringWeaponItem when the registry event runs.
    */
   private static RegistryObject<Item> snaringWeapon(String path, Tier tier, MarshalWeaponProfile profile) {
      return ITEMS.register(path, () -> new MarshalSnaringWeaponItem(tier, profile));
   }

   /**
    * The parameter named tier is a CommissionArmorMaterial, not a vanilla Tier. It is forwarded as
    * is, together with the slot type.
    */
   private static RegistryObject<Item> commissionArmor(
      String path,
      CommissionArmorMaterial tier,
      ArmorItem.Type type
   ) {
      return ITEMS.register(path, () -> new MarshalCommissionArmorItem(tier, type));
   }

   /**
    * Only the slot type varies; ChandraArmorItem chooses everything else itself.
    */
   private static RegistryObject<Item> chandraArmor(String path, ArmorItem.Type type) {
      return ITEMS.register(path, () -> new ChandraArmorItem(type));
   }

   /**
    * Same shape as chandraArmor, building a RogueRecruitArmorItem for the given slot.
    */
   private static RegistryObject<Item> rogueRecruitArmor(String path, ArmorItem.Type type) {
      return ITEMS.register(path, () -> new RogueRecruitArmorItem(type));
   }

   private static RegistryObject<Item> druidRecruitArmor(String path, ArmorItem.Type type) {
      return ITEMS.register(path, () -> new DruidRecruitArmorItem(type));
   }

   /**
    * Builds the tiered DruidStaffItem. The untiered sapling staff registers directly instead of
    * through this helper.
    */
   private static RegistryObject<Item> druidStaff(String path, Tier tier) {
      return ITEMS.register(path, () -> new DruidStaffItem(tier));
   }

   /**
    * Forwards the druid material and slot type to DruidProgressionArmorItem.
    */
   private static RegistryObject<Item> druidProgressionArmor(
      String path,
      DruidProgressionArmorMaterial tier,
      ArmorItem.Type type
   ) {
      return ITEMS.register(path, () -> new DruidProgressionArmorItem(tier, type));
   }

   /**
    * Forwards the rogue material and slot type to RogueProgressionArmorItem.
    */
   private static RegistryObject<Item> rogueProgressionArmor(
      String path,
      RogueProgressionArmorMaterial tier,
      ArmorItem.Type type
   ) {
      return ITEMS.register(path, () -> new RogueProgressionArmorItem(tier, type));
   }

   /**
    * Both rogue weapon helpers take a vanilla Tier and differ only in the class they build.
    */
   private static RegistryObject<Item> rogueDagger(String path, Tier tier) {
      return ITEMS.register(path, () -> new RogueDaggerItem(tier));
   }

   private static RegistryObject<Item> rogueSword(String path, Tier tier) {
      return ITEMS.register(path, () -> new RogueSwordItem(tier));
   }

   @Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD)
   public static final class CreativeTabEvents {
      /**
       * Only static handlers live here, so construction is blocked.
       */
      private CreativeTabEvents() {
      }

      @SubscribeEvent
      public static void addToCombatTab(BuildCreativeModeTabContentsEvent event) {
         // The event fires once for each tab being built. This identity check keeps the additions
         // to the tab whose key is CreativeModeTabs.f_256797_ and skips all others.
         if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // Items appear in the tab in the order of these accept calls. Recruit gear comes
            // first, then druid, rogue and marshal progression. A new item must be added here to
            // show up in this tab.
            event.accept(ModItems.MARSHAL_RECRUIT_HOOD);
            event.accept(ModItems.MARSHAL_RECRUIT_CHESTPLATE);
            event.accept(ModItems.MARSHAL_RECRUIT_LEGGINGS);
            event.accept(ModItems.MARSHAL_RECRUIT_BOOTS);
            event.accept(ModItems.MARSHAL_RECRUIT_HALBERD);
            event.accept(ModItems.ROGUE_RECRUIT_HOOD);
            event.accept(ModItems.ROGUE_RECRUIT_TUNIC);
            event.accept(ModItems.ROGUE_RECRUIT_LEGGINGS);
            event.accept(ModItems.ROGUE_RECRUIT_BOOTS);
            event.accept(ModItems.ROGUE_RECRUIT_STONE_DAGGER);
            event.accept(ModItems.DRUID_RECRUIT_HEADPIECE);
            event.accept(ModItems.DRUID_RECRUIT_CHESTPIECE);
            event.accept(ModItems.DRUID_RECRUIT_LEGGINGS);
            event.accept(ModItems.DRUID_RECRUIT_BOOTS);
            event.accept(ModItems.DRUID_SAPLING_STAFF);
            event.accept(ModItems.DRUID_IRON_STAFF);
            event.accept(ModItems.DRUID_DIAMOND_STAFF);
            event.accept(ModItems.DRUID_NETHERITE_STAFF);
            event.accept(ModItems.DRUID_IRON_HELMET);
            event.accept(ModItems.DRUID_IRON_TUNIC);
            event.accept(ModItems.DRUID_IRON_LEGGINGS);
            event.accept(ModItems.DRUID_IRON_BOOTS);
            event.accept(ModItems.DRUID_DIAMOND_HELMET);
            event.accept(ModItems.DRUID_DIAMOND_TUNIC);
            event.accept(ModItems.DRUID_DIAMOND_LEGGINGS);
            event.accept(ModItems.DRUID_DIAMOND_BOOTS);
            event.accept(ModItems.DRUID_NETHERITE_HELMET);
            event.accept(ModItems.DRUID_NETHERITE_TUNIC);
            event.accept(ModItems.DRUID_NETHERITE_LEGGINGS);
            event.accept(ModItems.DRUID_NETHERITE_BOOTS);
            event.accept(ModItems.ROGUE_IRON_DAGGER);
            event.accept(ModItems.ROGUE_DIAMOND_DAGGER);
            event.accept(ModItems.ROGUE_NETHERITE_DAGGER);
            event.accept(ModItems.ROGUE_IRON_SWORD);
            event.accept(ModItems.ROGUE_DIAMOND_SWORD);
            event.accept(ModItems.ROGUE_NETHERITE_SWORD);
            event.accept(ModItems.ROGUE_IRON_HOOD);
            event.accept(ModItems.ROGUE_IRON_CHESTPIECE);
            event.accept(ModItems.ROGUE_IRON_LEGGINGS);
            event.accept(ModItems.ROGUE_IRON_BOOTS);
            event.accept(ModItems.ROGUE_DIAMOND_HOOD);
            event.accept(ModItems.ROGUE_DIAMOND_CHESTPIECE);
            event.accept(ModItems.ROGUE_DIAMOND_LEGGINGS);
            event.accept(ModItems.ROGUE_DIAMOND_BOOTS);
            event.accept(ModItems.ROGUE_NETHERITE_HOOD);
            event.accept(ModItems.ROGUE_NETHERITE_CHESTPIECE);
            event.accept(ModItems.ROGUE_NETHERITE_LEGGINGS);
            event.accept(ModItems.ROGUE_NETHERITE_BOOTS);
            event.accept(ModItems.MARSHAL_IRON_SPEAR);
            event.accept(ModItems.MARSHAL_IRON_LONGSWORD);
            event.accept(ModItems.MARSHAL_DIAMOND_POLEARM);
            event.accept(ModItems.MARSHAL_DIAMOND_LONGSWORD);
            event.accept(ModItems.MARSHAL_NETHERITE_HALBERD);
            event.accept(ModItems.MARSHAL_NETHERITE_LONGSWORD);
            event.accept(ModItems.MARSHAL_STRIDE_HELMET);
            event.accept(ModItems.MARSHAL_STRIDE_CHESTPLATE);
            event.accept(ModItems.MARSHAL_STRIDE_LEGGINGS);
            event.accept(ModItems.MARSHAL_STRIDE_BOOTS);
            event.accept(ModItems.MARSHAL_ORDER_HELMET);
            event.accept(ModItems.MARSHAL_ORDER_CHESTPLATE);
            event.accept(ModItems.MARSHAL_ORDER_LEGGINGS);
            event.accept(ModItems.MARSHAL_ORDER_BOOTS);
            event.accept(ModItems.MARSHAL_REGAL_HELMET);
            event.accept(ModItems.MARSHAL_REGAL_CHESTPLATE);
            event.accept(ModItems.MARSHAL_REGAL_LEGGINGS);
            event.accept(ModItems.MARSHAL_REGAL_BOOTS);
         }
      }
   }
}
