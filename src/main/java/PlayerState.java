/**
 * The player's state in the round under way: whether one is, and the pistol shots fired and the
 * blows taken since it began.
 */
public final class PlayerState {

    boolean inRound; // 回合进行中
    int shotsFired; // 手枪开火次数
    int blowsTaken; // 受到攻击次数

    // 开始回合
    void begin() {
        reset();
        inRound = true;
    }

    void onFire() {
        shotsFired++;
    }

    void onDamaged() {
        blowsTaken++;
    }

    // 回到主菜单时清空
    void reset() {
        inRound = false;
        shotsFired = 0;
        blowsTaken = 0;
    }
}
