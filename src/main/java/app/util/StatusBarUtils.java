package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.WindowManager;

@SuppressLint("ObsoleteSdkInt")
public class StatusBarUtils {
    /**
     * 按 alpha 比例将颜色的 RGB 各通道变暗，得到不透明的最终颜色。
     *
     * 每个通道：新值 = 原值 * (1 - alpha / 255)，四舍五入
     *
     * @param color 原始颜色值（ARGB 或 RGB），alpha 通道会被忽略
     * @param alpha 变暗程度，范围为 0（保持原色）至 255（纯黑）
     */
    public static int blendWithAlpha(int color, int alpha) {
        // 计算 alpha 因子比例（0.0 ~ 1.0）
        float alphaRatio = alpha / 255f;

        // 计算每个通道变暗后的值
        int red = (int) (((color >> 16) & 0xFF) * (1 - alphaRatio) + 0.5);
        // Worked example: color 0x336699 with alpha 51 gives factor 0.8, so channels 41, 82 and
        // 122, and the result is 0xFF29527A. alpha is not clamped; values outside 0–255 give
        // channel values outside 0–255.
        int green = (int) (((color >> 8) & 0xFF) * (1 - alphaRatio) + 0.5);
        int blue = (int) ((color & 0xFF) * (1 - alphaRatio) + 0.5);

        // 将各通道值重新组合为最终的颜色值（alpha 固定为不透明）
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * colorResource is used directly as a packed color, not resolved as a resource id. The flags
     * are set before the color is applied.
     */
    public static void setStatusBarColor(
            Activity activity,
            int colorResource,
            int statusBarAlpha
    ) {
        // 添加 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS：允许应用绘制系统栏背景区域（即状态栏和导航栏）
        // 表示你可以使用 setStatusBarColor() 和 setNavigationBarColor() 来自定义颜色。
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 清除 FLAG_TRANSLUCENT_STATUS：去除状态栏的透明效果
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置状态栏颜色：
        // 调用 blendWithAlpha(...) 按 statusBarAlpha 将颜色变暗。
        // 注意：这里没有考虑原始 colorResource 的 alpha 通道，仅使用了外部传入的 statusBarAlpha。
        activity.getWindow().setStatusBarColor(blendWithAlpha(colorResource, statusBarAlpha));

    }

}
