package jp.ralrerel.tank;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * ゲーム画面ビュー
 */
class GameView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    /**
     * Used by showHelp as the help page number; the header shows it against a fixed total of 15.
     */
    private int menuIndex;
    private int frameCount;
    private int stageNumber;
    private boolean paused;
    private int timer;
    private boolean soundEnabled;
    private int comboCount;
    private int score;
    private boolean running;
    private Sprite backgroundSprite;
    private boolean dialogShown;
    private String message;
    private Sprite tankSprite;
    private Sprite enemyTank;
    private Renderer renderer;
    private final String[] buffer = {""};
    private int keyCode;
    private boolean[] buttonPressed;

    /**
     * 遊び方の説明画面を表示する
     */
    private void showHelp() {
        // Clear first so the previous help page does not remain under the new one.
        clearScreen();
        restartRound();
        drawImage(40, 20, Color.rgb(255, 255, 0), 0);
        drawImage(200, 20, Color.rgb(255, 255, 0), 1);
        // The page total is fixed at 15 and must match the last case below.
        drawCenteredText("遊び方 " + comboCount + "/" + 15, 12);
        String string = "";
        // A value outside 1 to 15 matches no case, leaving the text empty, so only the header and
        // the two images are drawn.
        switch (comboCount) {
            case 1:
                string += "■タンク大作戦について\n";
                string += "タンク大作戦は成金大作戦シリーズで登場するタンクユニットが活躍するタンクアクションゲームです。\n\n";
                string += "■基本的な情報\n";
                string += "自分は青色のタンクを操作し、それ以外の色のタンクを全て撃破するとミッションクリアです。\n\n";
                string += "ただし、次のステージに進めるのは制限時間内にクリアしたときのみです。\n\n";
                break;
            case 2:
                string += "■使用武器について\n";
                string += "自分の使用可能な武器は、最初はノーマル砲とスペシャル砲の一つであるマシンガン砲のみですが、スペシャル砲はステージクリアを重ねるとより強いものが使用可能となります。\n\n";
                string += "■武器発射について\n";
                string += "ノーマル砲はいつでも使用可能で、敵に当たる場合には自動で発射されます。スペシャル砲はそのとき選んでいるものが、操作により発射されます。\n\n";
                break;
            case 3:
                string += "■HPについて\n";
                string += "敵の攻撃を受けるとHPが減ります。全てなくなるとミッション失敗となりゲーム終了です。\n\n";
                string += "■MPについて\n";
                string += "ノーマル砲以外の使用にはMPが必要となります。HP及びMPは時間経過で徐々に回復します。MPはノーマル砲の攻撃によっても少し回復します。\n\n";
                break;
            case 4:
                string += "■武器一覧\n";
                for (int i = 0; i < 3; i++) {
                    // Entries are spaced 58 apart starting at 64, giving 64, 122 and 180.
                    drawMenuEntry(i, i * 58 + 64);
                }
                break;
            case 5:
                for (int i = 3; i < 6; i++) {
                    // Entries 3 to 5 start higher, at 40, 98 and 156, because this page has no
                    // heading text.
                    drawMenuEntry(i, (i - 3) * 58 + 40);
                }
                break;
            case 6:
                drawMenuEntry(6, 40);
                // The leading blank lines push the text below the weapon entry drawn at 40.
                string += "\n\n\n\n武器の特性は、敵のタンクでも同じです。\n\n";
                string += "■壁について\n";
                string += "壁にはバズーカー砲やミサイル砲で破壊可能なものと、不可能なものがあります。\n\n";
                break;
            case 7:
                string += "■敵タンク色について\n";
                string += "青色以外のタンクは全て敵のタンクとなります。";
                string += "タンクの色により若干特性が異なります。\n\n";

                drawTitleBar(1, "普通の動き、普通の強さ。", 120);
                drawTitleBar(2, "気まぐれに動き、若干強い。", 144);
                drawTitleBar(3, "強くないが、プレイヤータンクを\n目指す。", 168);
                // Placed 40 below the previous bar instead of 24, because the entry above wraps
                // onto two lines.
                drawTitleBar(4, "速度は遅いが、それ以外は最も強い。", 208);
                break;
            case 8:
                string += "■敵タンクの種類とLVについて\n";
                string += "敵タンクには多くの種類が存在し、ステージが進むごとにより強力な敵タンクが登場します。\n\n";
                string += "敵タンクの情報は、メニューの「敵タンク情報を見る」より確認できます。\n\n";
                // The spaces before "が" leave a gap for the tank sprite drawn at 180, 172 below.
                string += "また敵タンクにはLVが存在し、  が\n";
                string += "付いているとよりLVが高く強いことになります（数が多いほどよりLVが高い）。";
                renderer.drawSprite(enemyTank, 180, 172);
                break;
            case 9:
                string += "■アイテムについて\n";
                string += "マップには時々アイテムが出現します。アイテムの効果は以下のとおりです。";
                // Captions are spaced 22 apart, from 102 to 212.
                drawCaption(1, "HPを大きく回復する。", 102);
                drawCaption(0, "MPを大きく回復する。", 124);
                drawCaption(2, "一定時間敵の動きが止まる。", 146);
                drawCaption(3, "一定時間火力が上がる。", 168);
                drawCaption(4, "一定時間無敵となる。", 190);
                drawCaption(5, "敵全体にダメージを与える。", 212);
                break;
            case 10:
                string += "■首都について\n";
                string += "自分のステージ開始地点（首都）にいると、HPとMPの回復量が多くなります。\n\n";
                string += "■能力と経験値について\n";
                string += "このゲームではステージクリアすると経験値が得られます。経験値はタンクの能力上昇に使うことが可能です。\n\n";
                string += "能力の意味は、能力上昇設定画面での説明を参照してください。\n\n";
                break;
            case 11:
                string += "■特別ステージについて\n";
                string += "ステージによっては「アイテムが出現しない」「初めからMPが満タン」「サドンデス（一撃でも食らうとミッション失敗）」などの特別な設定があります。\n\n";
                string += "■使用タンクについて\n";
                string += "自分の使用するタンクは、最初は軽戦車ですがステージクリアを重ねると、より強いタンクが使用可能となります。\n\n";
                break;
            case 12:
                string += "■操作方法\n";
                string += "  十字キー       移動\n";
                string += "  決定キー       スペシャル攻撃\n";
                string += "  操作切替       サブキーの操作切替\n";
                string += "  オートキー     自動移動切替\n";
                string += "  トグルキー     トグル設定\n";
                string += "  停止キー       自動移動時停止\n\n";
                string += "自動移動は、そのキーを押し続けなくても移動するかの設定です。トグル設定は、自動移動有効時時にその方向キーを押すと、動きが止まるかどうかの設定です。\n\n";
                break;
            case 13:
                string += "●サブキーについて\n";
                string += "サブキー（十字キー上側の6個のキー）は、操作切替を押すごとに、スペシャル砲を直接選択するモードと、そうでないモードが切り替わります。\n\n";
                string += "使用可能なスペシャル砲が2つ以上に増えたときには、スペシャル砲を直接選択するモードに基本してください。\n\n";
                break;
            case 14:
                string += "●縦画面時の操作について\n";
                string += "縦画面時は、操作切替キーの代わりに切替キーがあり、そちらによりスペシャル武器を切り替えます。\n\n";
                string += "十字キーの周りのオートキーなどは、操作に邪魔となるのと感じる場合には、タイトル画面の端末設定より非表示にできます。\n\n";
                break;
            case 15:
                string += "■成金大作戦シリーズについて\n";
                string += "Exampleゲームでは、今回登場した戦車ユニットを初め陸海空軍が入り乱れて戦う戦争シミュレーションゲームを公開中です。\n\n";
                string += "その他にも、同ユニットを用いた防衛ゲームや巨大生物と戦うゲームなど多くの派生ゲームを公開中です。\n\n";
                string += "興味のある方はｱｸｾｽボタンまたは、タイトルの大作戦シリーズよりホームページにアクセスしてください。\n\n";
                break;
        }
        // Every page draws its text in white starting at 40, and an empty string leaves only the
        // graphics.
        drawCenteredText2(string, 40, Color.rgb(255, 255, 255), 216);
    }

}
