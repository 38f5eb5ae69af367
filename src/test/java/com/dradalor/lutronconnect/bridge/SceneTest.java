package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionScenesIconEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.widget.FavoriteSceneUIControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activating a scene from its tile (a keypad button of the favourite scenes list). The bridge
 * runs the levels the button is programmed with, and the tiles follow the keypad LEDs it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * Identifiers the favourite object stores for the room and for two of its keypad buttons.
     */
    private static final String LIVING_ROOM = "1002";
    private static final String BRIGHT = "7371";
    private static final String OFF = "7377";

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void pressingASceneRunsItAndLightsItsTile() throws Exception {
        home.connectAndLoad();
        final FavoriteObject brightScene = scene(BRIGHT);
        final FavoriteObject offScene = scene(OFF);
        final FavoriteSceneUIControl brightTile = tile(brightScene);
        final FavoriteSceneUIControl offTile = tile(offScene);
        // the buttons the tiles show
        final Button bright = (Button) brightScene.getDomainObject();
        final Button off = (Button) offScene.getDomainObject();
        // the app asks for the LEDs of its tiles; everything is off, so the "Off" scene is lit
        brightTile.sendQueryCommand();
        offTile.sendQueryCommand();
        // isButtonOn is compared through Boolean.TRUE/FALSE, so the check is null-safe and fails
        // until the reply has come in.
        StandInHome.waitFor("the LED states", () -> Boolean.TRUE.equals(off.isButtonOn())
                && Boolean.FALSE.equals(bright.isButtonOn()));

        // a tap on the tile presses the button through the keypad strategy
        ((KeypadControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL))
                .buttonPress((Device) bright.getParent(), bright);

        StandInHome.waitFor("the scene's LEDs", () -> Boolean.TRUE.equals(bright.isButtonOn())
                && Boolean.FALSE.equals(off.isButtonOn()));
        // The levels the "Bright" button is programmed with on the bridge.
        assertEquals(100f, home.bridge().getLevel(12), 0.001f);
        assertEquals(100f, home.bridge().getLevel(13), 0.001f);
        assertEquals(75f, home.bridge().getLevel(15), 0.001f);
    }

    private static FavoriteObject scene(String buttonUuid) {
        // Any icon will do; the first one is used, and the numeric fields are left at 0.
        return new FavoriteObject(LIVING_ROOM, buttonUuid, ItemTypesEnum.TYPE_KEYPAD_BUTTONS,
                FavoriteSelectionScenesIconEnum.values()[0].getIconName(), 0, 0, 0);
    }

    private static FavoriteSceneUIControl tile(FavoriteObject scene) {
        // The tile is built on the app theme, outside any activity.
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final FavoriteSceneUIControl tile = new FavoriteSceneUIControl(context);
        tile.setFavoriteInfo(scene);
        return tile;
    }
}
