package com.client.graphics.interfaces.impl;

import com.client.MoneyPouch;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;
import com.client.graphics.interfaces.builder.impl.ToolbeltInterface;
import com.client.graphics.interfaces.builder.impl.clan.*;
import com.client.graphics.interfaces.builder.impl.tfa.*;
import com.client.graphics.interfaces.builder.impl.toa.*;

/** Builds the client's own interfaces, and the helpers the older builders share. */
public class Interfaces extends RSInterface {

    /** Builds every interface, with fonts 0 small, 1 regular, 2 bold and 3 large. */
    public static void load(TextDrawingArea[] fonts) {
        defaultTextDrawingAreas = fonts;
        // The inventory: 28 slots, 4 by 7, that the server's item frames fill; its items offer their own options.
        addItemContainer(MoneyPouch.INVENTORY, 4, 7, 10, 4, false);
        ToolbeltInterface.load();
        for (InterfaceBuilder builder : new InterfaceBuilder[] {
                new ClanLandingInterface(), new ClanBrowserInterface(), new ClanMainInterface(),
                new ClanWardenBoardInterface(), new ClanDialogInterface(),
                new TfaLobbyHud(), new TfaChests(), new TfaPartyList(), new TfaPartyDetails(), new TfaStats(),
                new TfaHud(), new TfaSuppliesShop(),
                new ToaPartyListPanel(), new ToaPartyViewPanel(), new ToaMembersPanel(), new ToaApplicantsPanel(),
                new ToaSuppliesPanel(), new ToaRewardChest(), new ToaPartyOverlayPanel()}) {
            builder.build();
        }
        PetAttachmentsInterface.build(fonts);
        // The close button (and its hover layer) that both roll boards place at 47902/47903.
        addHoverButton(47902, "interfaces/crafting/close", 0, 16, 16, "Close", -1, 47903, 3);
        addHoveredButton(47903, "interfaces/crafting/close", 1, 16, 16, 47904);
        RollBoardInterface.HALLOWEEN.load(fonts);
        RollBoardInterface.CHRISTMAS.load(fonts);
        WinterVillageHud.build(fonts);
        ReminderPanel.build(fonts);
        TearsOfGuthixOverlay.build(fonts);
        TitlesDomain.build(fonts);
        HomeLocator.build(fonts);
        VelneniaPointStore.build(fonts);
        ServerInfoTabs.build(fonts);
        GroupWeeklyInterface.build(fonts);
    }

    /** A side-tab or list container; the caller sizes it. */
    public static RSInterface addTabInterface(int id) {
        return addInterface(id);
    }

    /** A clickable area showing sprite name, and name_hover while hovered. */
    public static void hoverHotspot(int id, String dir, String name, String tooltip) {
        addNamedHoverSprites(id, tooltip, dir, true, name, name + "_hover");
    }
}
