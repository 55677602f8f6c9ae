/*
 * Runs a single-canvas MIDP game. A loop thread advances the timed splash and loading screens,
 * turns one-frame key flags into screen-state changes, then draws an M3G world and a 2D overlay
 * every frame. Screen state lives in screenId and subScreenId. The byte stateCounter is the one
 * frame counter shared by the splash steps, loading, the no-record popup and every enemy
 * animation, which is why each transition sets it back to 0. Play starts only after
 * loadGameImages, stepped by that counter, has built the scene through setupScene. Progress
 * persists in one record-store record, written by saveGame and read back by loadGame and
 * loadSaveRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Game3DCanvas extends GameCanvas
        implements Runnable {

    // 应用模型与窗口
	private MIDlet midlet;
	/**
	 * Fixed layout size used for 2D positions, the 3D clip and the camera aspect ratio (176/220 =
	 * 0.8), independent of the real canvas size; only the background crop reads getWidth and
	 * getHeight.
	 */
	private int screenWidth = 176, screenHeight = 220;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);//创建一个字体对象

    // 主循环控制
    private boolean running = true;
    /**
     * Identity of the loop thread: run keeps looping only while this still refers to the thread
     * running it, so setting it to null ends that loop after its current frame.
     */
    private Thread gameThread = null;
    /**
     * Start of game time in ms, and world.animate receives now minus this. pausedElapsed carries
     * the time already played across a hide and show. With base 1000, hiding at 5000 stores 4000;
     * showing at 9000 sets base 5000, so the clock reads 4000 again.
     */
    private long gameTimeBase = 0;
    private long pausedElapsed = 0;
    /**
     * Minimum frame time in ms: 50 on the splash, menu and loading screens and 5 during play.
     */
    private int frameDelay = 5;
    /**
     * Set when game loading finishes and cleared on quit, game over, or reaching the exit; it
     * gates render3d, which needs the world and graphics3d that setupScene creates.
     */
    private boolean render3dEnabled;

    // 场景状态
    byte screenId;// 当前场景编号
    byte subScreenId;// 子场景编号
    byte stateCounter = 0;// 状态计数器（用于动画延迟）

    // 输入状态
    byte anyKeyPressed = 0;// 是否按下任意键
    byte keyUp = 0;// 上键
    byte keyDown = 0;// 下键
    byte keyFire = 0;// 确认/开火键
    byte key1Pressed = 0;// 数字键1
    byte key3Pressed = 0;// 数字键3
    byte key7Pressed = 0;// 数字键7
    byte key9Pressed = 0;// 数字键9
    /**
     * Set from the raw negative key codes -7 and -6 in keyPressed, not from game actions.
     */
    byte softKeyRight = 0;
    byte softKeyLeft = 0;

    // 图片资源
    Image logoImage;// 启动logo
    Image boxImage;
    Image companyImage;
    Image gameLogoImage;// 游戏logo
    Image pointerImage;
    Image backgroundImage;// 天空
    Image floorImage;// 地板
    Image locationImage;
    Image wallImage; // 墙壁素材
    Image startLabelImage;// 起点标签
    Image endLabelImage;// 终点标签
    Image pauseImage;// 暂停背景平铺
    Image bottomBarImage;// 底栏
    Image handImage;// 手枪
    Image knifeImage;// 匕首
    Image goodsImage;// 物品图标
    Image masterImage;// 怪兽
    Image gameOverImage;// 游戏结束
    Image buttonImage;// 按钮
    Image masterAttackImage;// 怪兽攻击
    Image masterDeadImage;// 怪兽死亡
    Image bloodImage;// 受伤血迹
    
    // 移动控制
    private float moveDz = -3, moveDx = 0.0F;
    private float playerX = 0.0F;
    private float playerZ = 0.0F;
    private float yaw = 0.0F; // 朝向角度
    /**
     * Switched on by key 1 in a frame with no turn or step, and off by any turn or step;
     * updateCamera must run after each change to swap the active camera.
     */
    private boolean topView = false; // 俯视模式开关

    // M3G 场景对象
    private Graphics3D graphics3d;
    /**
     * Created by setupScene and set to null by releaseGameImages. Both cameras are children of
     * world, and updateCamera makes one of them active.
     */
    private World world;
 // 透视云台相机
    private Camera camera;
    private Camera overheadCamera;
    private Background background = null;

    private Mesh markerMesh = null; // 俯视模式下的位置标记
    /**
     * Both wall appearances share one PolygonMode and the wall texture. Every wall starts with
     * normalAppearance, so highlighting swaps a single mesh's appearance rather than editing the
     * shared object.
     */
    private Appearance highlightAppearance = new Appearance();// 高亮材质
    private Appearance normalAppearance = new Appearance();// 正常材质
    private Mesh targetMesh = null; // 当前瞄准的墙体

    // 关卡与存档
    private Level level;
    /**
     * Set by the main menu's load entry; setupScene reads it once and clears it after applying the
     * save.
     */
    private boolean needsLoad; // 是否需要读取存档
    private byte saveSlot;
    /**
     * Rises by 100 per kill, is spent in the shop, is shown on the HUD and saved, and is reset to
     * 0 whenever play returns to the main menu.
     */
    private int score;

    private boolean enemyVisible; // 怪物是否可见
    /**
     * Reset to 30 on a kill, but drawSpawnAnim sets it to 20 as each enemy appears. So a pistol
     * shot (10) needs two hits, a piercing shot (20) one and the knife (5) four.
     */
    private byte enemyHp = 30;// 怪物血量
    /**
     * Kept in 0–100 by the shop clamps and drawn as bars that are 75 px wide at 100; enemy hits
     * lower them by 5 or 10.
     */
    private byte healthBar = 100;// 角色血量
    private byte armorBar = 20;// 角色护甲

    // 战斗状态
    private boolean enemyAttacking;//敌人攻击
    /**
     * 0 is the wind-up, counted in stateCounter until damage is dealt; 1 is a short recovery while
     * the blood overlay shows.
     */
    private byte attackPhase; //攻击阶段
    private Random random = new Random();//随机
    /**
     * weaponType is derived from weaponMode and ammoMode by the key 7 and key 9 handlers: knife
     * mode gives 0, pistol with ammoMode 0 gives 1, and pistol with ammoMode 1 gives 2. It picks
     * the damage and the ammo count that fireWeapon spends.
     */
    private byte weaponMode = 0;// 0=手枪模式，1=匕首
    private byte ammoMode = 0;// 弹药类型 0=普通，1=穿甲
    /**
     * 0 or 1. renderScreen also uses it as a multiplier in its clip arithmetic to show the weapon
     * image's firing frame.
     */
    private byte fireFlag;// 开火标记
    /**
     * The four enemy flags form a cycle: appearing, then visible, then leaving or dying, then
     * none. The spawn roll needs all four clear, and the attack roll needs visible without leaving
     * or dying.
     */
    private boolean enemyLeaving;// 怪物离开中
    private byte stayCounter;// 怪物停留计数
    private boolean enemyAppearing;// 怪物出现中
    private boolean enemyDying;// 怪物死亡中
    private byte pistolAmmo = 30;// 子弹数量
    private byte piercingAmmo = 10;// 子弹数量
    /**
     * Shop rows 0–10, wrapping at both ends in handleInput.
     */
    private byte shopCursor;// 商店光标
    private boolean shopOpen;// 商店是否打开
    private byte weaponType = 1;// 0=匕首，1=普通弹（默认），2=穿甲弹

    // 玩家状态
    PlayerState playerState = new PlayerState();
    /**
     * Starts true. During free play handleInput rewrites it every frame: true in a firing frame
     * and false otherwise.
     */
    private boolean showEnemyHit = true; // 静止/开火标记（用于动画）
    private boolean bloodVisible = false; // 受伤血迹效果

    // HUD / 菜单
    private boolean pauseMenuOpen; // 暂停菜单是否打开
    private boolean gameOverFlag; // 游戏结束标记（弹出菜单）
    /**
     * Pause rows 0–4 and main menu rows 0–5; both wrap in their handlers.
     */
    private byte pauseCursor; // 暂停菜单光标
    private boolean noRecordFlag; // 记录不存在提示标记
    private byte mainMenuCursor;  // 主菜单光标

    /**
     * super(false) leaves key events unsuppressed, so keyPressed receives game keys too. Only the
     * splash images are loaded here; the loop thread is started by showNotify.
     */
    public Game3DCanvas(MIDlet midlet) {
        super(false);
        setFullScreenMode(true);// 全屏
        loadSplashImages();
        this.midlet = midlet;
    }

    // 启动主循环线程
    private void startThread() {
        running = true;
        if (gameThread == null) {
            gameTimeBase = System.currentTimeMillis() - pausedElapsed;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    // 暂停循环线程
    private void stopThread() {
        // Freezes elapsed game time before stopping; startThread turns it back into a new base.
        pausedElapsed = System.currentTimeMillis() - gameTimeBase;
        running = false;
        // run tests running and gameThread once per frame, so the old thread finishes its current
        // frame and stops, even when showNotify has started a new one meanwhile.
        gameThread = null;
    }
    
    // 主循环
    public final void run() {
        // One frame does the following in order: advance timed loading, apply input to the screen
        // state, clear the one-frame key flags, draw 3D, then 2D over it, and flush. clearKeys
        // follows the update at once, so a press that comes while drawing waits for the next frame.
        Graphics graphics = getGraphics();
        // The off-screen Graphics is fetched once and reused every frame, and flushGraphics copies
        // it to the display. Draw methods set their own clip because earlier calls leave it
        // changed.
        graphics.setFont(font);
        while (running && gameThread == Thread.currentThread()) {
            try {
            	// 加载资源
                updateLoading();
                // 更新状态
                updateState();
                clearKeys();
                long startTime = System.currentTimeMillis();
                
                if (render3dEnabled) {// 渲染3D
                    render3d(graphics);
                }
                
                renderScreen(graphics);// 渲染2D
                
                flushGraphics();
                
                // Only drawing time is measured against frameDelay, because the update runs before
                // startTime is taken. With frameDelay 5 and a 3 ms draw, the thread waits 2 ms.
                long useTime = System.currentTimeMillis() - startTime;
                // 控制帧率
                if (useTime < frameDelay) {
                    // wait needs this object's monitor. Nothing in this class calls notify, so it
                    // acts as a timed sleep.
                    synchronized (this) {
                        this.wait(frameDelay - useTime);
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                System.out.println("heihei^_^" + e.toString());
            }
        }
    }

    // 显示时启动线程
    public final void showNotify() {
        startThread();
    }

    // 隐藏时停止线程
    public final void hideNotify() {
        stopThread();
    }

    // 3D渲染与动画更新
    private void render3d(Graphics graphics) {
        // The clip is opened to the whole screen before binding. The finally block pairs
        // releaseTarget with bindTarget even when animate or render throws.
        try { // 绑定3D渲染目标
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);//设置矩形区域剪辑
            graphics3d.bindTarget(graphics);
            // 动画更新
            world.animate((int) (System.currentTimeMillis() - gameTimeBase));
            // 渲染
            graphics3d.render(world);
        }// 释放
        finally {
            graphics3d.releaseTarget();
        }
    }

    // 初始化场景
    private void setupScene() {
        // 全屏
    	setFullScreenMode(true);
    	// 单例管理 Graphics3D 的生命周期 
        graphics3d = Graphics3D.getInstance();
        // Level is created before any save is read. The save then overwrites Level's static map
        // and spawn fields before buildWalls asks level for its wall meshes and before the spawn
        // is read below.
        level = new Level(10, 200f, 10f);
        if (needsLoad) {
        	// 读取地图存档
            loadSaveRecord();
         // 读取存档
            loadGame();
            needsLoad = false;
        }
        // 相机
        world = new World();
        camera = new Camera();
        overheadCamera = new Camera();
        world.addChild(camera);
        world.addChild(overheadCamera);
        float width = this.screenWidth;
        float height = this.screenHeight;
        // Both cameras use a 60° field of view, aspect 176/220 = 0.8, and a depth range of 0.1 to
        // 1000.
        camera.setPerspective(60.0f, width / height, 0.1f, 1000.0f);
        overheadCamera.setPerspective(60.0f, width / height, 0.1f, 1000.0f);
    	// 俯视相机
        Transform transform = new Transform();
        // Rotating -90° about X turns the camera to face down -Y. The translation then runs along
        // its rotated local Z, which now points up, so it sits 240 units above the origin looking
        // straight down.
        transform.postRotate(90f, -1.0f, 0.0f, 0.0f);
        transform.postTranslate(0.0f, 0.0f, 240.00002f);
        overheadCamera.setTransform(transform);

        // 背景
        background = new Background();
        if (backgroundImage != null) {
            background.setImage(new Image2D(Image2D.RGB, backgroundImage));
            background.setImageMode(Background.REPEAT, Background.REPEAT);
        }
        // Kept in the background field because updateCamera removes it from the world in top view
        // and puts it back afterwards.
        world.setBackground(background);
        // 地面
        buildFloor();
        // The marker must exist before updateCamera, which moves it and toggles its rendering.
        buildMarker();
        // 墙体从级别构建
        buildWalls();
        // 起点与终点标签
        buildSprites();
        // 相机
        updateCamera();
        // Spawn is read only after any save has been applied above. Yaw -180 matches moveDz -3
        // and moveDx 0, set with it so a new game does not walk the last game's way.
        playerX = Level.getSpawnX();
        playerZ = Level.getSpawnZ();
        yaw = -180f;
        moveDz = -3;
        moveDx = 0.0F;
        // Runs after the spawn and yaw are set, so the first rendered frame shows the camera at
        // the spawn facing yaw -180.
        updateCameraPose();
    }

    // 更新相机与视图模式
    private void updateCamera() {
        // The marker follows the player at height 23, between the floor and the overhead camera at
        // 240, and is drawn only in top view.
        markerMesh.setTranslation(playerX, 23.0f, playerZ);

        markerMesh.setRenderingEnable(topView);
        // 俯视3D
        world.setBackground(topView ? null : background);
        if (topView) {
            world.setActiveCamera(overheadCamera);
            return;
        }
        // 第一人称3D
        world.setActiveCamera(camera);
    }

    /**
     * Sets the first-person camera absolutely: yaw about the Y axis and a position at height 10
     * over the player. Because setOrientation replaces the orientation instead of adding to it,
     * any earlier postRotate on this camera is overwritten after each move.
     */
    private void updateCameraPose() {
        camera.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
        camera.setTranslation(playerX, 10, playerZ);
    }

    // 构建地面
    private void buildFloor() {
        // The rotation turns the quad from the X-Y plane into X-Z so it lies flat, and the scale
        // of 100 stretches it in both floor directions while the texture repeats across it.
        float v = 100f;
        // 将平面由 X-Y 变换至 X-Z，并进行缩放
        Transform transform = new Transform();
        transform.postRotate(90f, -1.0f, 0.0f, 0.0f);
        transform.postScale(v, v, 1.0f);

        Appearance appearance = new Appearance();
        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setPerspectiveCorrectionEnable(true);
        appearance.setPolygonMode(polygonMode);
        if (floorImage != null) {
            Texture2D texture2D = new Texture2D(new Image2D(Image2D.RGB, floorImage));
            texture2D.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            texture2D.setBlending(Texture2D.FUNC_REPLACE);
            texture2D.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            appearance.setTexture(0, texture2D);
        }
        Mesh mesh = (new QuadMesh(transform, 10f)).getMesh();
        mesh.setAppearance(0, appearance);
    	// 将地面关闭拾取，以免影响墙体射线拾取（同时确保地面不会变灰）
        mesh.setPickingEnable(false);
        world.addChild(mesh);
    }

    // 构建俯视模式的位置标记
    private void buildMarker() {

        Transform transform = new Transform();
        // Same lay-flat rotation as the floor, scaled to 8, with a clamped nearest-filtered
        // texture so the icon is drawn once and not blurred.
        transform.postRotate(90, -1.0f, 0.0f, 0.0f);
        // 进行缩放
        transform.postScale(8f, 8f, 1.0f);

        Appearance appearance2 = new Appearance();

        if (locationImage != null) {
            Texture2D texture2D = new Texture2D(new Image2D(Image2D.RGB, locationImage));//创建一个纹理对象
            texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            texture2D.setBlending(Texture2D.FUNC_REPLACE);
            texture2D.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            appearance2.setTexture(0, texture2D);
        }
        markerMesh = (new QuadMesh(transform, 1.0f)).getMesh();
        markerMesh.setAppearance(0, appearance2);
        
        // Stays hidden until updateCamera enables it for top view.
        markerMesh.setRenderingEnable(false);
        // 关闭拾取，以免影响墙体射线拾取
        markerMesh.setPickingEnable(false);
        // 添加到场景
        world.addChild(markerMesh);
    }

    // 构建墙体
    private void buildWalls() {

        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setPerspectiveCorrectionEnable(true);

        highlightAppearance.setPolygonMode(polygonMode);
        // 高亮材质启用半透明
        CompositingMode compositingMode = new CompositingMode();
        // ALPHA_ADD adds the highlighted wall's colour to what lies behind it. The
        // setAlphaFactor(0.8) call in handleInput scales how much it adds.
        compositingMode.setBlending(CompositingMode.ALPHA_ADD);
        highlightAppearance.setCompositingMode(compositingMode);
        // 为墙体应用纹理
        normalAppearance.setPolygonMode(polygonMode);
        if (wallImage != null) {
            Texture2D texture2D = new Texture2D(new Image2D(Image2D.RGB, wallImage));
            texture2D.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_CLAMP);
            texture2D.setBlending(Texture2D.FUNC_REPLACE);
            texture2D.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
            normalAppearance.setTexture(0, texture2D);
            highlightAppearance.setTexture(0, texture2D);
        }
     // 枚举所有墙体并添加到场景
        for (Enumeration enumeration = level.getWallMeshes(); enumeration.hasMoreElements();) {
            Mesh mesh = ((QuadMesh) enumeration.nextElement()).getMesh();
            mesh.setAppearance(0, normalAppearance);
            world.addChild(mesh);
        }
    }

    // 起点与终点标签
    private void buildSprites() {
        Mesh mesh;
        // Both label appearances share one ALPHA CompositingMode, so the RGBA label images blend
        // by their alpha.
        Appearance appearance2 = new Appearance();
        Appearance appearance3 = new Appearance();
        CompositingMode compositingMode = new CompositingMode();
        compositingMode.setBlending(CompositingMode.ALPHA);
        appearance2.setCompositingMode(compositingMode);//复合模式
        appearance3.setCompositingMode(compositingMode);
        if (startLabelImage != null) {
            Texture2D texture2D = new Texture2D(new Image2D(Image2D.RGBA, startLabelImage));
            texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            texture2D.setBlending(Texture2D.FUNC_REPLACE);
            texture2D.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            appearance2.setTexture(0, texture2D);
        }
        if (endLabelImage != null) {
            Texture2D texture2D = new Texture2D(new Image2D(Image2D.RGBA, endLabelImage));
            texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            texture2D.setBlending(Texture2D.FUNC_REPLACE);
            texture2D.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            appearance3.setTexture(0, texture2D);

        }
        mesh = level.getStartLabel().getMesh();
        mesh.setAppearance(0, appearance2);
        // The labels are not pickable, so they neither block movement nor become highlight
        // targets.
        mesh.setPickingEnable(false);
        world.addChild(mesh);
        KeyframeSequence keyframeSequence;
        AnimationTrack animationTrack;
        mesh = level.getEndLabel().getMesh();
        mesh.setAppearance(0, appearance3);
        mesh.setPickingEnable(false);
     // 添加摆动动画
        keyframeSequence = new KeyframeSequence(4, 3, KeyframeSequence.LINEAR);
        keyframeSequence.setDuration(12000);
        keyframeSequence.setRepeatMode(KeyframeSequence.LOOP);
        float fs[] = new float[4];
        mesh.getOrientation(fs);
        keyframeSequence.setKeyframe(0, 0, new float[] { fs[0], fs[1],
                fs[2] });
        keyframeSequence.setKeyframe(1, 4000, new float[] { fs[0],
                fs[1] - 2.5f, fs[2] });
        keyframeSequence.setKeyframe(2, 8000, new float[] { fs[0],
                fs[1] + 2.5f, fs[2] });
        keyframeSequence.setKeyframe(3, 12000, new float[] { fs[0],
                fs[1], fs[2] });
        // An M3G track is applied only through an AnimationController, so without one
        // world.animate would leave the mesh unchanged.
        animationTrack = new AnimationTrack(keyframeSequence, AnimationTrack.TRANSLATION);
        animationTrack.setController(new AnimationController());
        mesh.addAnimationTrack(animationTrack);
        world.addChild(mesh);
    }

    // 移动判定
    private boolean canMoveTo(float dx, float dz, boolean reverse) {
        float limit = 98.0f;// 地图边界限制
        float x = playerX + dx;
        float z = playerZ + dz;
        if (x <= -limit || z <= -limit || x > limit || z > limit) {
            return false;
        }
     // 碰撞检测
        RayIntersection rayIntersection = new RayIntersection();
        if (!reverse) {
            // Looks behind for a backward step; when no wall is hit, the matching turn back
            // follows.
            camera.postRotate(180f, 0.0F, 1.0F, 0.0F);
        }
        // Scope -1 matches every node's scope bits, and 0.5, 0.5 is the centre of the viewport.
        if (world.pick(-1, 0.5f, 0.5f, camera, rayIntersection)
                && rayIntersection.getIntersected() instanceof Mesh 
               && rayIntersection.getDistance() * 9.0F <= 0.1)
        	// 撞墙
            {
                return false;
            } else if (!reverse) {
                camera.postRotate(-180f, 0.0F, 1.0F, 0.0F);
            }
        return true;
    }

    /**
     * Record layout, which loadGame and loadSaveRecord read in the same order: int n, n longs of
     * map cells, floats spawnX and spawnZ, ints tileX and tileZ, int score, then eight bytes
     * (slot, health, armour, weaponMode, ammoMode, normal ammo, piercing ammo, weaponType). Size is
     * 32 + 8n bytes, e.g. 112 for n = 10. Any field change must be made in all three methods.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                    byteArrayOutputStream);
            int i = Level.mapCells.length;
            dataOutputStream.writeInt(i);
            for (int j = 0; j < i; j++) {
                dataOutputStream.writeLong(Level.mapCells[j]);
            }
            dataOutputStream.writeFloat(Level.spawnX);
            dataOutputStream.writeFloat(Level.spawnZ);
            dataOutputStream.writeInt(Level.tileX);
            dataOutputStream.writeInt(Level.tileZ);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeByte(saveSlot);
            dataOutputStream.writeByte(healthBar);
            dataOutputStream.writeByte(armorBar);
            dataOutputStream.writeByte(weaponMode);
            dataOutputStream.writeByte(ammoMode);
            dataOutputStream.writeByte(pistolAmmo);
            dataOutputStream.writeByte(piercingAmmo);
            dataOutputStream.writeByte(weaponType);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("3ddoom_save",
                    true);
            RecordEnumeration recordEnumeration = recordStore
                    .enumerateRecords(null, null, false);
            // The first record is overwritten if one exists and added otherwise, so this class
            // keeps one save in the store.
            if (recordEnumeration.hasNextElement()) {
                recordStore.setRecord(recordEnumeration.nextRecordId(),
                        bytes, 0, bytes.length);
            } else {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
            recordEnumeration.destroy();
        } catch (Exception exception) {
            System.out.println("save error");
            return;
        }
    }

    /**
     * Opening with create true makes an empty store when none exists, so the first launch reports
     * no record instead of failing; any exception also counts as no record.
     */
    private static boolean hasSaveRecord() {
        boolean found = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("3ddoom_save",
                    true);
            RecordEnumeration recordEnumeration = recordStore
                    .enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement()) {
                found = true;
            }
            recordStore.closeRecordStore();
            recordEnumeration.destroy();
        } catch (Exception exception) {
            found = false;
        }
        return found;
    }

    /**
     * Reads the one record that saveGame keeps and skips the map section, which loadSaveRecord
     * handles, to reach the player fields. On an error, fields already read stay set and the rest
     * keep their values.
     */
    private void loadGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("3ddoom_save",
                    true);
            RecordEnumeration recordEnumeration = recordStore
                    .enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement()) {
                int i = recordEnumeration.nextRecordId();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                        recordStore.getRecord(i));
                DataInputStream dataInputStream = new DataInputStream(
                        byteArrayInputStream);
                // The map count and its longs must be read to reach the player fields, so this
                // skip has to match saveGame's layout exactly.
                int j = dataInputStream.readInt();
                for (int i2 = 0; i2 < j; i2++) {
                    dataInputStream.readLong();
                }
                dataInputStream.readFloat();
                dataInputStream.readFloat();
                dataInputStream.readInt();
                dataInputStream.readInt();
                score = dataInputStream.readInt();
                saveSlot = dataInputStream.readByte();
                healthBar = dataInputStream.readByte();
                armorBar = dataInputStream.readByte();
                weaponMode = dataInputStream.readByte();
                ammoMode = dataInputStream.readByte();
                pistolAmmo = dataInputStream.readByte();
                piercingAmmo = dataInputStream.readByte();
                weaponType = dataInputStream.readByte();
            }
            recordStore.closeRecordStore();
            recordEnumeration.destroy();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads the map part of the same record into Level's static fields and leaves the player
     * fields after them to loadGame. Called from setupScene before loadGame.
     */
    private static void loadSaveRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("3ddoom_save",
                    true);
            RecordEnumeration recordEnumeration = recordStore
                    .enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement()) {
                int i = recordEnumeration.nextRecordId();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                        recordStore.getRecord(i));
                DataInputStream dataInputStream = new DataInputStream(
                        byteArrayInputStream);
                Level.mapCells = null; //GC
                int i2;
                // The array length comes from the record's count; a count of 10 gives ten longs,
                // read in order.
                Level.mapCells = new long[i2 = dataInputStream.readInt()];
                for (int j = 0; j < i2; j++) {
                    Level.mapCells[j] = dataInputStream.readLong();
                }
                Level.spawnX = dataInputStream.readFloat();
                Level.spawnZ = dataInputStream.readFloat();
                Level.tileX = dataInputStream.readInt();
                Level.tileZ = dataInputStream.readInt();
            }
            recordStore.closeRecordStore();
            recordEnumeration.destroy();
        } catch (Exception exception) {
            return;
        }

    }

    // 2D渲染
    private void renderScreen(Graphics graphics) {
        // Screens 0–4 and game loading paint on white; 5–8 and the cleared screen paint on black.
        // While playing, enemy attack and animation state advances here during drawing. That only
        // happens when the HUD is drawn, so it stops in top view, in the pause menu or shop, and
        // after game over.
        if (screenId == 0) { // 载2D（logo）
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(16777215);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth,
                    screenHeight);//填充矩形
            drawSplash(graphics);//背景动画画面
        } else if (screenId == 1) { // 载2D（box）
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(16777215);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            drawBoxScreen(graphics);
        } else if (screenId == 2) { // 静态2D（公司）
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(16777215);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            drawCompanyScreen(graphics);
        }
        else if (screenId == 3) { // 加载动画页面
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(16777215);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            drawLoadingBar(graphics);
        }
        else if (screenId == 4) { // 游戏logo界面
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(16777215);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            graphics.drawImage(gameLogoImage, 0, 0, 0);
        }
        else if (screenId == 5) { // 游戏主菜单
            renderMainMenu(graphics);
        }
        else if (screenId == 6) { // 游戏排行
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(0x00000000);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            // Shows the right half of the button image in the bottom-right corner: the clip is
            // half the image wide at x = width − half, and the image starts one full image width
            // left of the screen edge.
            graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                    (screenHeight - buttonImage.getHeight()),
                    buttonImage.getWidth() / 2,
                    buttonImage.getHeight());
            graphics.drawImage(buttonImage,
                    screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                    screenHeight - buttonImage.getHeight(),
                    0);
        }
        else if (screenId == 7) { // 游戏帮助
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(0x00000000);//设置当前颜色
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                    (screenHeight - buttonImage.getHeight()),
                    buttonImage.getWidth() / 2,
                    buttonImage.getHeight());
            graphics.drawImage(buttonImage,
                    screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                    screenHeight - buttonImage.getHeight(),
                    0);
        }
        else if (screenId == 8) { // 关于游戏
            graphics.setClip(0, 0, screenWidth, screenHeight);//设置矩形区域剪辑
            graphics.setColor(0x00000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);//填充矩形
            graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                    (screenHeight - buttonImage.getHeight()),
                    buttonImage.getWidth() / 2,
                    buttonImage.getHeight());
            graphics.drawImage(buttonImage,
                    screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                    screenHeight - buttonImage.getHeight(),
                    0);
        }
        else if (screenId == 9) { // 开始游戏
            if (subScreenId == 0) { // 正在加载游戏资源
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawLoadingBar(graphics);
            } else if (subScreenId == 2) { // 通关画面
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                        (screenHeight - buttonImage.getHeight()),
                        buttonImage.getWidth() / 2,
                        buttonImage.getHeight());
                graphics.drawImage(buttonImage,
                        screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                        screenHeight - buttonImage.getHeight(),
                        0);
            } else if (subScreenId == 1) { // 渲染游戏主场景
                if (!topView) { // 绘制第一人称画面（HUD、怪物、枪械）
                    // Enemy logic advances here, once per drawn play frame, only while neither
                    // game over nor the pause menu is active. The order is attack cycle, attack
                    // roll, then the spawn, leave and death slides.
                    if (!gameOverFlag && !pauseMenuOpen) {
                        updateAttackCycle();//怪物动画
                        rollEnemyAttack(); //怪物攻击
                        updateEnemyAnim(graphics);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(bottomBarImage, 0, screenHeight - bottomBarImage.getHeight(), 0);
                    graphics.setColor(0x00000000);
                    // Knife mode (weaponType 0) shows no ammo count; otherwise ammoMode picks
                    // which count is centred on the bottom line.
                    if (weaponType != 0) {
                        if (ammoMode == 0) {
                            graphics.drawString("数量:" + pistolAmmo, (screenWidth - 
                            		font.stringWidth("数量:" + pistolAmmo)) / 2,
                                    screenHeight - font.getHeight(), 0);
                        } else if (ammoMode == 1) {
                            graphics.drawString("数量:" + piercingAmmo, (screenWidth - 
                            		font.stringWidth("数量:" + piercingAmmo)) / 2, 
                            		screenHeight - font.getHeight(), 0);
                        }
                    }
                    graphics.setColor(0x00ff0000);
                    // Bars start at x 55 and scale to 75 px at 100, so health 60 gives 45 px and
                    // armour 20 gives 15 px.
                    graphics.fillRect(55, screenHeight - bottomBarImage.getHeight() + 4, (75 * healthBar) / 100, 3);
                    graphics.setColor(0x000000ff);
                    graphics.fillRect(55, screenHeight - bottomBarImage.getHeight() + 12, (75 * armorBar) / 100, 3);
                    // Frame priority: the hit frame in a firing frame, otherwise the standing
                    // frame when not attacking, otherwise the attack frame chosen by attackPhase.
                    if (enemyVisible) {
                    	// 开火时显示怪物受击
                        if (showEnemyHit) {
                            graphics.drawImage(masterDeadImage, (screenWidth - masterDeadImage.getWidth()) / 2,
                                    screenHeight - bottomBarImage.getHeight() - masterDeadImage.getHeight(), 0);
                        } // 普通站立
                        else if (!enemyAttacking) {
                            graphics.drawImage(masterImage, (screenWidth - masterImage.getWidth()) / 2,
                                    screenHeight - bottomBarImage.getHeight() - masterImage.getHeight(), 0);
                        } // 攻击阶段1
                        else if (attackPhase == 0) {
                            // The attack image is a strip. Phase 0 shows its first 133 columns,
                            // centred. Phase 1 clips 191 centred columns and shifts the image 132
                            // px left, so columns 132 to 322 show.
                            graphics.setClip((screenWidth - 133) / 2,
                                    screenHeight - bottomBarImage.getHeight() - masterAttackImage.getHeight(),
                                    133, masterAttackImage.getHeight());
                            graphics.drawImage(masterAttackImage, (screenWidth - 133) / 2,
                                    screenHeight - bottomBarImage.getHeight() - masterAttackImage.getHeight(), 0);
                        } // 攻击阶段2
                        else if (attackPhase == 1) {
                            graphics.setClip((screenWidth - 191) / 2,
                                    screenHeight - bottomBarImage.getHeight() - masterAttackImage.getHeight(),
                                    191, masterAttackImage.getHeight());
                            graphics.drawImage(masterAttackImage, (screenWidth - 191) / 2 - 132,
                                    screenHeight - bottomBarImage.getHeight() - masterAttackImage.getHeight(), 0);
                        }
                    }
                    // The hand strip holds a 69 px idle frame above an 81 px firing frame. With
                    // fireFlag 1 the clip grows to 81 px and the image moves up 69 px more, so
                    // rows 69 to 149 fill it.
                    if (weaponMode == 0) {
                        graphics.setClip(screenWidth - handImage.getWidth(),
                                screenHeight - bottomBarImage.getHeight() - (69 + fireFlag * 12),
                                handImage.getWidth(), 69 + fireFlag * 12);
                        graphics.drawImage(handImage, screenWidth - handImage.getWidth(),
                                (screenHeight - bottomBarImage.getHeight()) - (69 + fireFlag * 12) - fireFlag * 69, 0);
                    } else {
                        // The knife strip holds a 111 px idle frame above a 60 px firing frame.
                        // fireFlag 1 shrinks the clip to 60 px and shifts the image up 111 px.
                        graphics.setClip(screenWidth - knifeImage.getWidth(),
                                screenHeight - bottomBarImage.getHeight() - (111 - fireFlag * 51),
                                knifeImage.getWidth(), 111 - fireFlag * 51);
                        graphics.drawImage(knifeImage, screenWidth - knifeImage.getWidth(),
                                (screenHeight - bottomBarImage.getHeight()) - (111 - fireFlag * 51) - fireFlag * 111, 0);
                    }
                    // The goods image is a row of 24 px icons. The left slot at x 4 shows columns
                    // 48–71 for ammoMode 0 and 72–95 for ammoMode 1; the right slot shows 0–23 for
                    // the pistol and 24–47 for the knife.
                    graphics.setClip(4, screenHeight - 28, 24, 24);
                    graphics.drawImage(goodsImage, -44 - 24 * ammoMode, screenHeight - 28, 0);
                    graphics.setClip(screenWidth - 28, screenHeight - 28, 24, 24);
                    graphics.drawImage(goodsImage, screenWidth - 28 - 24 * weaponMode, screenHeight - 28, 0);
                }
                // 绘制受伤血迹
                if (bloodVisible) {
                    graphics.setClip(0, 0, bloodImage.getWidth(), bloodImage.getHeight());
                    graphics.drawImage(bloodImage, 0, 0, 0);
                }
                // 上角积分
                drawOutlinedText(graphics, "游戏积分" + score, 0, 0, 0x00890ADE, 0x00ffffff);
                if (pauseMenuOpen) { // 暂停菜单或商店
                    renderPauseMenu(graphics);
                    if (shopOpen) {
                        renderShopPanel(graphics);
                    }
                }
            }
        }
    }

    // 商店面板
    private void renderShopPanel(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        String[] shopStrings = {
                "普通枪弹药20发=1000",
                "普通枪弹药50发=2200",
                "普通枪弹药100发=4200",
                "穿甲弹药20发=2000",
                "穿甲弹药50发=4700",
                "穿甲弹药100发=9200",
                "小血瓶补充HP20=500",
                "中血瓶补充HP50=1250",
                "大血瓶补充HP100=2500",
                "盔甲MP50=1500",
                "盔甲MP100=3000"
        };
        drawOutlinedText(graphics, "游戏积分" + score,
                screenWidth - font.stringWidth("游戏积分" + score),
                0, 0x00890ADE, 0x00ffffff);
        graphics.setColor(16777215);
        for (int i = 0; i < shopStrings.length; i++) {
            graphics.drawString(shopStrings[i], 15, i * font.getHeight() + 2, 0);
        }
        graphics.drawImage(pointerImage, 0, shopCursor * font.getHeight() + 2, 0);
        graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                (screenHeight - buttonImage.getHeight()),
                buttonImage.getWidth() / 2, buttonImage.getHeight());
        graphics.drawImage(buttonImage,
                screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                screenHeight - buttonImage.getHeight(), 0);
    }

    // 怪物停留计时，超时后离开
    private void updateEnemyStay() {
        if (!enemyLeaving && enemyVisible && !enemyAppearing && !enemyDying) {
            stayCounter++;
            if (stayCounter > 20) {
                stayCounter = 0;
                enemyLeaving = true;
                enemyVisible = false;
                enemyAttacking = false;
                // 中断攻击：清除阶段、计数与血迹
                attackPhase = 0;
                stateCounter = 0;
                bloodVisible = false;
            }
        }
    }

    // 武器逻辑
    private void fireWeapon() {
        if (enemyVisible) {
            if (weaponType == 0) {
                enemyHp -= 5;
            } else if (weaponType == 1) {
                enemyHp -= 10;
                pistolAmmo--;
                if (pistolAmmo <= 0) {
                    pistolAmmo = 0;
                }
            } else if (weaponType == 2) {
                enemyHp -= 20;
                piercingAmmo--;
                if (piercingAmmo <= 0) {
                    piercingAmmo = 0;
                }
            }
            // A kill adds 100, ends any attack, and starts the death slide with stateCounter at 0.
            if (enemyHp <= 0) {
                score += 100;
                bloodVisible = false;
                enemyVisible = false;
                enemyAttacking = false;
                attackPhase = 0;
                stateCounter = 0;
                enemyDying = true;
                enemyHp = 30;
            }
        } else {
            if (weaponType == 1) {
                pistolAmmo--;
                if (pistolAmmo <= 0) {
                    pistolAmmo = 0;
                }
            } else if (weaponType == 2) {
                piercingAmmo--;
                if (piercingAmmo <= 0) {
                    piercingAmmo = 0;
                }
            }
        }
    }

    // 怪物出现逻辑
    private void rollEnemySpawn() {
        if (!enemyAppearing && !enemyVisible && !enemyLeaving && !enemyDying) {
            if (random.nextInt() % 50 == 0) {
                enemyAppearing = true;
            }
        }
    }

    // 怪物出现动画
    private void drawSpawnAnim(Graphics graphics) {
        if (enemyAppearing) {
            stateCounter++;
            graphics.drawImage(masterImage,
                    -screenWidth + stateCounter * 20 + (screenWidth - masterImage.getWidth()) / 2,
                    screenHeight - bottomBarImage.getHeight() - masterImage.getHeight(),
                    0);
            if (-screenWidth + stateCounter * 20 >= 0) {
                stateCounter = 0;
                enemyAppearing = false;
                enemyHp = 20;
                enemyVisible = true;
            }
        }
    }

    // 怪物离开动画
    private void drawLeaveAnim(Graphics graphics) {
        if (enemyLeaving) {
            stateCounter++;
            graphics.drawImage(masterImage,
                    stateCounter * 40 + (screenWidth - masterImage.getWidth()) / 2,
                    screenHeight - bottomBarImage.getHeight() - masterImage.getHeight(),
                    0);
            if (stateCounter * 40 + (screenWidth - masterImage.getWidth()) / 2 >= screenWidth) {
                stateCounter = 0;
                enemyLeaving = false;
            }
        }
    }

    /**
     * Sinks the dead frame 20 px per call until the drop reaches the height above the bottom bar.
     * With a 30 px bar that limit is 190, reached at stateCounter 10.
     */
    private void drawDeathAnim(Graphics graphics) {
        if (enemyDying) {
            stateCounter++;
            graphics.drawImage(masterDeadImage,
                    (screenWidth - masterDeadImage.getWidth()) / 2,
                    screenHeight - bottomBarImage.getHeight() - masterDeadImage.getHeight() + stateCounter * 20,
                    0);
            if (stateCounter * 20 >= screenHeight - bottomBarImage.getHeight()) {
                stateCounter = 0;
                enemyDying = false;
            }
        }
    }

    // 怪物攻击逻辑
    private void rollEnemyAttack() {
        if (enemyVisible && !enemyAttacking && !enemyLeaving && !enemyDying) {
            if (random.nextInt() % 5 == 0) {
                enemyAttacking = true;
            }
        }
    }

    /**
     * Phase 0 runs until stateCounter exceeds 5, then deals damage, shows blood and moves to phase
     * 1. Phase 1 runs until it exceeds 2, then ends the attack. With armour above 0 a hit costs 5
     * armour and 5 health, otherwise 10 health, so from 100/20 four hits leave 80/0. Health at or
     * below 0 opens the game-over menu, which stops these calls.
     */
    private void updateAttackCycle() {
        if (enemyAttacking) {
            if (attackPhase == 0) {
                stateCounter++;
                if (stateCounter > 5) {
                    attackPhase = 1;
                    stateCounter = 0;
                    bloodVisible = true;
                    playerState.onDamaged();

                    if (armorBar > 0) {
                        armorBar -= 5;
                        healthBar -= 5;
                    } else {
                        healthBar -= 10;
                    }
                    if (healthBar <= 0) {
                        pauseMenuOpen = true;
                        gameOverFlag = true;
                        return;
                    }
                }
            } else if (attackPhase == 1) {
                stateCounter++;
                if (stateCounter > 2) {
                    attackPhase = 0;
                    stateCounter = 0;
                    enemyAttacking = false;
                    bloodVisible = false;
                }
            }
        }
    }

    /**
     * Draws whichever of the spawn, leave and death slides is active; all of them count in
     * stateCounter.
     */
    private void updateEnemyAnim(Graphics graphics) {
        updateAttackCycle();
        drawSpawnAnim(graphics);
        drawLeaveAnim(graphics);
        drawDeathAnim(graphics);
    }

    // 暂停菜单
    private void renderPauseMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int column = 0; column <= 11; column++) {
            for (int row = 0; row <= 13; row++) {
                graphics.drawImage(pauseImage, column * 16, row * 16, 0);
            }
        }
        if (gameOverFlag) {
            graphics.drawImage(gameOverImage,
                    (screenWidth - gameOverImage.getWidth()) / 2,
                    (screenHeight - gameOverImage.getHeight()) / 2,
                    0);
            graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                    (screenHeight - buttonImage.getHeight()), buttonImage.getWidth() / 2,
                    buttonImage.getHeight());
            graphics.drawImage(buttonImage,
                    screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                    screenHeight - buttonImage.getHeight(), 0);
        } else {
            String[] menuStrings = {"返回游戏", "保存游戏", "游戏帮助", "关于游戏", "退出游戏"};
            graphics.setColor(16777215);
            graphics.fillRect((screenWidth - 100) / 2, 30, 100, 150);
            graphics.setColor(0x00890ADE);
            graphics.drawRect((screenWidth - 100) / 2, 30, 100, 150);
            for (int i = 0; i < menuStrings.length; i++) {
                drawOutlinedText(graphics, menuStrings[i],
                        (screenWidth - font.stringWidth(menuStrings[i])) / 2,
                        35 + 20 * i, 0x00890ADE, 0x00ffffff);
            }
            // The pointer's x is taken from a fixed four-character string, so it stays in one
            // column whatever the width of the selected entry.
            graphics.drawImage(pointerImage,
                    (screenWidth - font.stringWidth("游戏读档")) / 2 - 20,
                    35 + pauseCursor * 20, 0);
            graphics.setClip((screenWidth - buttonImage.getWidth() / 2),
                    (screenHeight - buttonImage.getHeight()),
                    buttonImage.getWidth() / 2,
                    buttonImage.getHeight());
            graphics.drawImage(buttonImage,
                    screenWidth - buttonImage.getWidth() / 2 - buttonImage.getWidth() / 2,
                    screenHeight - buttonImage.getHeight(),
                    0);
        }
    }

    // 玩家输入
    private void handleInput() {
        if (pauseMenuOpen) {
            if (!gameOverFlag && !shopOpen) {
                // The cursor wraps over 0–4: up from 0 goes to 4, and down from 4 goes to 0.
                if (keyUp == 1) {
                    pauseCursor--;
                    if (pauseCursor < 0) {
                        pauseCursor = 4;
                        return;
                    }
                } else if (keyDown == 1) {
                    pauseCursor++;
                    if (pauseCursor > 4) {
                        pauseCursor = 0;
                        return;
                    }
                } else {
                    if (keyFire == 1) {
                        if (pauseCursor == 0) {
                            pauseMenuOpen = false;
                        } else if (pauseCursor == 1) {
                            saveGame();
                            pauseMenuOpen = false;
                        } else if (pauseCursor == 2) {
                            screenId = 7;
                        } else if (pauseCursor == 3) {
                            screenId = 8;
                        } else if (pauseCursor == 4) {
                            // Quitting returns to the main menu with the same resets as the
                            // game-over and clearance exits in updateState; new per-game state has
                            // to be reset in all three places.
                            releaseGameImages();
                            score = 0;
                            playerState.reset();
                            pauseMenuOpen = true;
                            frameDelay = 50;
                            stateCounter = 0;
                            render3dEnabled = false;
                            bloodVisible = false;
                            subScreenId = 0;
                            pauseMenuOpen = false;
                            gameOverFlag = false;
                            screenId = 5;
                            enemyHp = 30;
                            pistolAmmo = 30;
                            piercingAmmo = 10;
                            healthBar = 100;
                            armorBar = 20;
                            enemyVisible = false;
                            enemyAttacking = false;
                            attackPhase = 0;
                        }
                        // Every confirm resets the cursor, so help or about opened from here
                        // return to the pause menu at entry 0.
                        pauseCursor = 0;
                        return;
                    } else if (softKeyRight == 1) {
                        pauseMenuOpen = false;
                        pauseCursor = 0;
                        return;
                    }
                }
            } else if (shopOpen) {
                if (keyUp == 1) {
                    shopCursor--;
                    if (shopCursor < 0) {
                        shopCursor = 10;
                        return;
                    }
                } else if (keyDown == 1) {
                    shopCursor++;
                    if (shopCursor > 10) {
                        shopCursor = 0;
                        return;
                    }
                } else if (keyFire == 1) {
                    if (shopCursor == 0) {
                        // Each item needs a score of at least its price and deducts exactly that
                        // amount. Too little score does nothing. Ammo counts are bytes, so they
                        // stop at 127.
                        if (score >= 1000) {
                            pistolAmmo = (byte) Math.min(pistolAmmo + 20, Byte.MAX_VALUE);
                            score -= 1000;
                            return;
                        }
                    } else if (shopCursor == 1) {
                        if (score >= 2200) {
                            pistolAmmo = (byte) Math.min(pistolAmmo + 50, Byte.MAX_VALUE);
                            score -= 2200;
                            return;
                        }
                    } else if (shopCursor == 2) {
                        if (score >= 4200) {
                            pistolAmmo = (byte) Math.min(pistolAmmo + 100, Byte.MAX_VALUE);
                            score -= 4200;
                            return;
                        }
                    } else if (shopCursor == 3) {
                        if (score >= 2000) {
                            piercingAmmo = (byte) Math.min(piercingAmmo + 20, Byte.MAX_VALUE);
                            score -= 2000;
                            return;
                        }
                    } else if (shopCursor == 4) {
                        if (score >= 4700) {
                            piercingAmmo = (byte) Math.min(piercingAmmo + 50, Byte.MAX_VALUE);
                            score -= 4700;
                            return;
                        }
                    } else if (shopCursor == 5) {
                        if (score >= 9200) {
                            piercingAmmo = (byte) Math.min(piercingAmmo + 100, Byte.MAX_VALUE);
                            score -= 9200;
                            return;
                        }
                    } else if (shopCursor == 6) {
                        if (score >= 500) {
                            // healthBar is at most 100 here, so adding 20 stays below the byte
                            // limit before the clamp.
                            healthBar += 20;
                            if (healthBar > 100) {
                                healthBar = 100;
                            }
                            score -= 500;
                            return;
                        }
                    } else if (shopCursor == 7) {
                        if (score >= 1250) {
                            // 以 int 计算后截到 100，避免 byte 溢出
                            healthBar = (byte) Math.min(healthBar + 50, 100);
                            score -= 1250;
                            return;
                        }
                    } else if (shopCursor == 8) {
                        if (score >= 2500) {
                            healthBar = (byte) Math.min(healthBar + 100, 100);
                            score -= 2500;
                            return;
                        }
                    } else if (shopCursor == 9) {
                        if (score >= 1500) {
                            armorBar = (byte) Math.min(armorBar + 50, 100);
                            score -= 1500;
                            return;
                        }
                    } else if (shopCursor == 10) {
                        if (score >= 3000) {
                            armorBar = (byte) Math.min(armorBar + 100, 100);
                            score -= 3000;
                            return;
                        }

                    }
                } else if (softKeyRight == 1) {
                    // The right soft key closes the shop and the pause menu together, going
                    // straight back to play.
                    shopOpen = false;
                    pauseMenuOpen = false;
                }
            }
        } else {
            int keyStates = getKeyStates();
            boolean isMoving = false;
            boolean isFiring = false;
            // Fire takes priority over turning and walking in its frame because they share one
            // if-else chain. The knife always fires; a gun fires only with ammo of its current
            // type.
            if (keyFire == 1) {
                if (weaponType == 0) {
                    isFiring = true;
                } else if (weaponType == 1) {
                    if (pistolAmmo > 0) {
                        isFiring = true;
                    }
                } else if (weaponType == 2) {
                    if (piercingAmmo > 0) {
                        isFiring = true;
                    }
                }
            } else if ((LEFT_PRESSED & keyStates) != 0) { // 左转
                // Each held frame turns 8°, so 45 frames make a full circle.
                yaw += 8.0F;
                // The step vector has length 3 and is refreshed only on turns. At yaw -180, sin is
                // about 0 and cos is -1, giving moveDx 0 and moveDz -3, which matches the fields'
                // starting values.
                moveDx = 3.0F * (float) Math.sin(Math.toRadians(yaw));
                moveDz = 3.0F * (float) Math.cos(Math.toRadians(yaw));
                // Each turn step scrolls the repeating sky crop by 3 px, one way for left and the
                // other for right.
                background.setCrop(background.getCropX() + 3, 0, getWidth(), getHeight());
                isMoving = true;
            } else if ((RIGHT_PRESSED & keyStates) != 0) { // 右转
                yaw -= 8.0F;
                moveDx = 3.0F * (float) Math.sin(Math.toRadians(yaw));
                moveDz = 3.0F * (float) Math.cos(Math.toRadians(yaw));
                background.setCrop(background.getCropX() - 3, 0, getWidth(), getHeight());
                isMoving = true;
            } else if ((UP_PRESSED & keyStates) != 0) { // 前进
                // Forward passes reverse as true, so canMoveTo picks along the current view
                // without turning the camera.
                if (canMoveTo(-moveDx, -moveDz, true)) {
                    playerX -= moveDx;
                    playerZ -= moveDz;
                }
                isMoving = true;
            } else if ((DOWN_PRESSED & keyStates) != 0) { // 后退
                if (canMoveTo(moveDx, moveDz, false)) {
                    playerX += moveDx;
                    playerZ += moveDz;
                }
                isMoving = true;
                // Backward steps are the only caller of the idle-enemy timer.
                updateEnemyStay(); // 怪物更新
            }
            // Menu and shop keys are read after movement, so a step in the same frame still
            // happens before the menu opens.
            if (softKeyLeft == 1) { // 打开暂停菜单
                pauseMenuOpen = true;
            } else if (softKeyRight == 1) { // 打开商店
                pauseMenuOpen = true;
                shopOpen = true;
                shopCursor = 0;
            } else if (key7Pressed == 1) { // 切换弹药
                // In knife mode the ammo type still toggles, but weaponType stays 0 until the
                // weapon is switched back.
                ammoMode++;
                if (ammoMode > 1) {
                    ammoMode = 0;
                }
                if (weaponMode == 0 && ammoMode == 0) {
                    weaponType = 1;
                } else if (weaponMode == 0 && ammoMode == 1) {
                    weaponType = 2;
                }
            } else if (key9Pressed == 1) { // 切换武器
                weaponMode++;
                if (weaponMode > 1) {
                    weaponMode = 0;
                }
                if (weaponMode == 1) {
                    weaponType = 0;
                } else if (weaponMode == 0 && ammoMode == 0) {
                    weaponType = 1;
                } else if (weaponMode == 0 && ammoMode == 1) {
                    weaponType = 2;
                }
            }
            // Top view can be entered only in a frame without a turn or step, because the isMoving
            // block below turns it off again.
            if (key1Pressed == 1 && !isMoving) { // 切换俯视
                topView = true;
                updateCamera();
            }
            // Picks the wall at the screen centre and draws it translucent with
            // highlightAppearance; the next turn or step restores normalAppearance and full alpha.
            if (key3Pressed == 1) { // 切换透明
                RayIntersection rayIntersection = new RayIntersection();
                Node intersected;
                if (world.pick(-1, 0.5f, 0.5f, camera, rayIntersection) &&
                        (intersected = rayIntersection.getIntersected()) instanceof Mesh) {
                    targetMesh = (Mesh) intersected;
                    targetMesh.setAppearance(0, highlightAppearance);
                    targetMesh.setAlphaFactor(0.8f);
                }
            }
            if (isFiring) {
                if (weaponMode == 0) {
                    playerState.onFire();
                }
                fireWeapon();
                // fireFlag selects the firing frame of the weapon strip; showEnemyHit selects the
                // enemy hit frame.
                fireFlag = 1;
                showEnemyHit = true;
            } else {
                showEnemyHit = false;
                fireFlag = 0;
            }
            // On any turn or step: leave top view, undo the highlight, roll a spawn, move the
            // camera, then ask Level.isAtExit with radius 4. A true result ends play and shows the
            // clearance screen.
            if (isMoving) {
                topView = false;
                updateCamera();
                if (targetMesh != null) {
                    targetMesh.setAppearance(0, normalAppearance);
                    targetMesh.setAlphaFactor(1.0f);
                    targetMesh = null;
                }
                rollEnemySpawn();
                updateCameraPose();
                if (Level.isAtExit(playerX, playerZ, 4.0f)) {
                    // render3dEnabled is cleared in the same frame as the release, before drawing,
                    // so render3d never touches the world that releaseGameImages sets to null.
                    render3dEnabled = false;
                    releaseGameImages();
                    subScreenId = 2;
                }
            }
        }
    }

    // 状态机
    private void updateState() {
        if (screenId == 4) {
            if (anyKeyPressed == 1) {
                screenId = 5;
                return;
            }
        } else if (screenId == 5) {
            if (keyUp == 1) {
                mainMenuCursor--;
                if (mainMenuCursor < 0) {
                    mainMenuCursor = 5;
                    return;
                }
            } else if (keyDown == 1) {
                mainMenuCursor++;
                if (mainMenuCursor > 5) {
                    mainMenuCursor = 0;
                    return;
                }
            } else if (keyFire == 1) {
                if (mainMenuCursor == 0) {
                    // New game keeps subScreenId, which is 0 on entry and after every return to
                    // the menu, so loading starts. A no-record popup still counting is dropped, so
                    // loading counts from 0.
                    noRecordFlag = false;
                    stateCounter = 0;
                    screenId = 9;
                    return;
                } else if (mainMenuCursor == 1) {
                    // Without a record, a popup counts frames in renderMainMenu. With one,
                    // needsLoad makes setupScene read the save during loading.
                    if (!hasSaveRecord()) {
                        noRecordFlag = true;
                        return;
                    }
                    screenId = 9;
                    subScreenId = 0;
                    needsLoad = true;
                    return;
                } else if (mainMenuCursor == 2) {
                    screenId = 6;
                    return;
                } else if (mainMenuCursor == 3) {
                    screenId = 7;
                    return;
                } else if (mainMenuCursor == 4) {
                    screenId = 8;
                    return;
                } else if (mainMenuCursor == 5) {
                    // Clearing running lets the loop end after this frame, before the MIDlet is
                    // destroyed.
                    running = false;
                    midlet.notifyDestroyed();
                }
            }
        } else if (screenId == 6 || screenId == 7 || screenId == 8) {
            if (softKeyRight == 1) {
                // pauseMenuOpen is still set when help or about were opened from the pause menu,
                // so the key goes back to the paused game instead of the main menu.
                if (pauseMenuOpen) {
                    screenId = 9;
                    return;
                } else {
                    screenId = 5;
                    mainMenuCursor = 0;
                    return;
                }
            }
        } else if (screenId == 9) {
            if (subScreenId == 1) {
                handleInput();
                // Game over sets pauseMenuOpen and gameOverFlag together, and only the right soft
                // key leaves it, returning to the main menu with a full reset.
                if (pauseMenuOpen && gameOverFlag && softKeyRight == 1) { // 游戏结束后返回主菜单
                    releaseGameImages();
                    playerState.reset();
                    score = 0;
                    stateCounter = 0;
                    frameDelay = 50;
                    render3dEnabled = false;
                    bloodVisible = false;
                    subScreenId = 0;
                    pauseMenuOpen = false;
                    gameOverFlag = false;
                    screenId = 5;
                    enemyHp = 30;
                    pistolAmmo = 30;
                    piercingAmmo = 10;
                    healthBar = 100;
                    armorBar = 20;
                    enemyVisible = false;
                    enemyAttacking = false;
                    attackPhase = 0;
                }
            } else if (subScreenId == 2) { // 通关后返回主菜单
                if (softKeyRight == 1) {
                    releaseGameImages();
                    playerState.reset();
                    score = 0;
                    stateCounter = 0;
                    frameDelay = 50;
                    render3dEnabled = false;
                    bloodVisible = false;
                    subScreenId = 0;
                    pauseMenuOpen = false;
                    gameOverFlag = false;
                    screenId = 5;
                    enemyHp = 30;
                    pistolAmmo = 30;
                    piercingAmmo = 10;
                    healthBar = 100;
                    armorBar = 20;
                    enemyVisible = false;
                    enemyAttacking = false;
                    attackPhase = 0;
                }
            }
        }
    }

    /**
     * Advances the timed screens one step per frame. The logo, box and company screens each last
     * 21 frames at 50 ms, and menu loading and game loading each last 51 frames. Game loading
     * loads images at counts 1, 5, 10 and 15, builds the scene at 20, then starts play with
     * frameDelay 5.
     */
    private void updateLoading() {
        if (screenId == 0) { // 显示logo界面
            stateCounter++;
            // Sets the slow frame rate for the splash sequence; play switches it to 5 only when
            // game loading ends.
            frameDelay = 50;
            if (stateCounter > 20) {
                screenId = 1;
                stateCounter = 0;
                return;
            }
        } else if (screenId == 1) { // 显示盒子
            stateCounter++;
            if (stateCounter > 20) {
                screenId = 2;
                stateCounter = 0;
                return;
            }
        } else if (screenId == 2) { // 显示公司
            stateCounter++;
            if (stateCounter > 20) {
                screenId = 3;
                stateCounter = 0;
                return;
            }
        } else if (screenId == 3) { // 加载菜单资源
            stateCounter++;
            loadMenuImages();
            if (stateCounter > 50) {
                screenId = 4;
                stateCounter = 0;
                return;
            }
        } else if (screenId == 9 && subScreenId == 0) { // 加载游戏资源
            stateCounter++;
            loadGameImages();
            if (stateCounter > 50) {
                render3dEnabled = true;
                subScreenId = 1;
                stateCounter = 0;
                playerState.begin();
                frameDelay = 5;
            }
        }
    }

    // 主菜单渲染
    private void renderMainMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        String[] menuStrings = {
                "新的游戏",
                "读取存档",
                "游戏排行",
                "游戏帮助",
                "关于游戏",
                "退出游戏"
        };
        for (int i = 0; i < menuStrings.length; i++) {
            drawOutlinedText(graphics, menuStrings[i],
                    (screenWidth - font.stringWidth(menuStrings[i])) / 2,
                    20 + 20 * i, 0x00890ADE, 0x00ffffff);
        }
        graphics.drawImage(pointerImage,
                (screenWidth - font.stringWidth("游戏帮助")) / 2 - 20,
                20 + 20 * mainMenuCursor, 0);
        if (noRecordFlag) {
            stateCounter++;
            graphics.setClip((screenWidth - 80) / 2,
                    (screenHeight - 50) / 2, 80, 50);
            graphics.setColor(16777215);
            graphics.fillRect((screenWidth - 80) / 2,
                    (screenHeight - 50) / 2, 80, 50);
            graphics.setColor(0x00890ADE);
            graphics.drawRect((screenWidth - 80) / 2,
                    (screenHeight - 50) / 2, 79, 49);
            drawOutlinedText(graphics, "暂无记录",
                    (screenWidth - font.stringWidth("暂无记录")) / 2, (screenHeight - font.getHeight()) / 2, 0x00890ADE, 0x00ffffff);
            if (stateCounter > 15) {
                stateCounter = 0;
                noRecordFlag = false;
            }
        }
    }

    // 启动画面图片加载
    private void loadSplashImages() {
        try {
            logoImage = Image.createImage("/monternet.png");
            boxImage = Image.createImage("/mbox.png");
            companyImage = Image.createImage("/company.png");
        } catch (Exception exception) {
            System.out.println("^_^ - !");
            return;
        }
    }

    private void releaseSplashImages() {
        logoImage = null;
        boxImage = null;
        companyImage = null;
    }

    // 加载菜单资源
    private void loadMenuImages() {
        try {
            if (stateCounter == 0) {
                releaseSplashImages();
                return;
            }
            if (stateCounter == 5) {
                gameLogoImage = Image.createImage("/gameLogo.png");
                pointerImage = Image.createImage("/gamePoint.png");
                return;
            }
            if (stateCounter == 10) {
                buttonImage = Image.createImage("/button.png");
                return;
            }
        } catch (Exception exception) {
            System.out.println("&_& - !!");
            return;
        }
    }

    // 加载游戏资源
    private void loadGameImages() {
        // Does one step per listed count, each on a different frame. It ends with setupScene at
        // 20, which uses the texture images loaded at counts 1 and 5.
        try {
            if (stateCounter == 1) {
                startLabelImage = Image.createImage("/start_label.png");
                endLabelImage = Image.createImage("/end_label.png");

                Random random = new Random();
                // One index from 1 to 4 selects matching background, floor and wall files; for
                // example, nextInt -7 gives -3, its absolute value 3, and index 4.
                int randomIndex = Math.abs(random.nextInt() % 4) + 1;
                backgroundImage = Image.createImage("/background" + randomIndex + ".png");
                floorImage = Image.createImage("/floor" + randomIndex + ".png");
                wallImage = Image.createImage("/wall" + randomIndex + ".png");
                System.out.println("ok + 1");
            } else if (stateCounter == 5) {
                locationImage = Image.createImage("/location.png");
                gameOverImage = Image.createImage("/gameover.png");
                goodsImage = Image.createImage("/goods.png");
                System.out.println("ok + 2");
            } else if (stateCounter == 10) {
                bottomBarImage = Image.createImage("/bottom.png");
                handImage = Image.createImage("/hand.png");
                masterImage = Image.createImage("/master.png");
                knifeImage = Image.createImage("/kinef.png");
                pauseImage = Image.createImage("/pause.png");
                System.out.println("ok + 3");
            } else if (stateCounter == 15) {
                masterImage = Image.createImage("/master.png");
                masterAttackImage = Image.createImage("/masterA.png");
                masterDeadImage = Image.createImage("/masterD.png");
                bloodImage = Image.createImage("/blood.png");
                System.out.println("ok + 4");
            } else if (stateCounter == 20) {
                setupScene();
            }
        } catch (Exception exception) {
            System.out.println("&_& - !!");
            return;
        }
    }

    // 释放游戏资源
    private void releaseGameImages() {
    	wallImage = null;
        startLabelImage = null;
        endLabelImage = null;
        backgroundImage = null;
        floorImage = null;
        bottomBarImage = null;
        handImage = null;
        masterImage = null;
        knifeImage = null;
        pauseImage = null;
        masterImage = null;
        masterAttackImage = null;
        masterDeadImage = null;
        bloodImage = null;
        world = null;
        camera = null;
        overheadCamera = null;
        background = null;
        level = null;
    }

    // 描边文字
    private void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the logo in two clipped passes. Its top 55 rows appear once stateCounter passes 10,
     * and a 40-row band below them is revealed left to right at 10 px per frame, for example 50 px
     * wide at count 5.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setClip(0, (screenHeight - logoImage.getHeight()) / 2, screenWidth, 55);
        if (stateCounter > 10) {
            graphics.drawImage(logoImage,
                    (screenWidth - logoImage.getWidth()) / 2,
                    (screenHeight - logoImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        graphics.setClip((screenWidth - logoImage.getWidth()) / 2,
                (screenHeight - logoImage.getHeight()) / 2 + 55,
                stateCounter * 10, 40);
        graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2,
                (screenHeight - logoImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    private void drawBoxScreen(Graphics graphics) {
        graphics.drawImage(boxImage,
                (screenWidth - boxImage.getWidth()) / 2,
                (screenHeight - boxImage.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    private void drawCompanyScreen(Graphics graphics) {
        graphics.drawImage(companyImage,
                (screenWidth - companyImage.getWidth()) / 2,
                (screenHeight - companyImage.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Uses stateCounter as the fill width, so the bar grows one pixel per loading frame. The
     * second fill is 3 px shorter and drawn over the first, and Math.max keeps its width from
     * going below 0.
     */
    private void drawLoadingBar(Graphics graphics) {
        String loadingText = "载入中。。。";
        int textX = (screenWidth - font.stringWidth(loadingText)) / 2;
        int textY = (screenHeight - font.getHeight()) / 2;
        drawOutlinedText(graphics, loadingText, textX, textY, 0x00000000, 0x00e7e7e7);

        Rect barRect = new Rect(textX - 2, textY + 20, 52, 7);
        graphics.setColor(0x00000000);
        graphics.fillRoundRect(barRect.x, barRect.y, barRect.width, barRect.height, 3, 3);
        graphics.setColor(15327986);
        graphics.fillRoundRect(barRect.x + 1, barRect.y + 1, barRect.width - 2, barRect.height - 2, 2, 2);
        graphics.setColor(0x00890ADE);
        graphics.fillRoundRect(barRect.x + 2, barRect.y + 2, stateCounter, 3, 2, 2);
        graphics.setColor(0x003987df);
        graphics.fillRoundRect(barRect.x + 2, barRect.y + 2, Math.max(stateCounter - 3, 0), 3, 2, 2);
    }

    // 输入处理
    public final void keyPressed(int keyCode) {
        // Runs on the event thread and only raises flags. The loop acts on them and clearKeys
        // drops them after each frame's update, so a press counts once even when held.
        anyKeyPressed = 1;
        switch (getGameAction(keyCode)) {
            case UP:
                keyUp = 1;
                break;
            case DOWN:
                keyDown = 1;
                break;
            case FIRE:
                keyFire = 1;
                break;
        }
        // Positive codes are key characters, so the number keys are matched here; the soft keys
        // arrive as negative device codes.
        if (keyCode > 0) {
            switch (keyCode) {
                case KEY_NUM1:
                    key1Pressed = 1;
                    break;
                case KEY_NUM3:
                    key3Pressed = 1;
                    break;
                case KEY_NUM7:
                    key7Pressed = 1;
                    break;
                case KEY_NUM9:
                    key9Pressed = 1;
                    break;
            }
        } else {
            switch (keyCode) {
                case -7:
                    softKeyRight = 1;
                    break;
                case -6:
                    softKeyLeft = 1;
                    break;
            }
        }
    }

    /**
     * Clears only the number-key and soft-key flags; the game-action flags are cleared by
     * clearKeys alone.
     */
    public final void keyReleased(int keyCode) {
        getGameAction(keyCode);
        getKeyStates();
        if (keyCode > 0) {
            switch (keyCode) {
                case KEY_NUM1:
                    key1Pressed = 0;
                    break;
                case KEY_NUM3:
                    key3Pressed = 0;
                    break;
                case KEY_NUM7:
                    key7Pressed = 0;
                    break;
                case KEY_NUM9:
                    key9Pressed = 0;
                    break;
            }
        } else {
            switch (keyCode) {
                case -7:
                    softKeyRight = 0;
                    break;
                case -6:
                    softKeyLeft = 0;
                    break;
            }
        }
    }

    /**
     * Called once per frame after the update, so every flag is a one-frame event.
     */
    private void clearKeys() {
        anyKeyPressed = 0;
        keyUp = 0;
        keyDown = 0;
        keyFire = 0;
        key1Pressed = 0;
        key3Pressed = 0;
        key7Pressed = 0;
        key9Pressed = 0;
        softKeyRight = 0;
        softKeyLeft = 0;
    }
}
