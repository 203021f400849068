package fm.jiecao.jcvideoplayer_lib;

public final class R {

    public static final class dimen {
        /**
         * 进度dialog相对顶部边距
         */
        public static final int jc_progress_dialog_margin_top = 2131165371;
        /**
         * 音量dialog相对左边边距
         */
        public static final int jc_volume_dialog_margin_left = 2131165372;

        private dimen() {
        }
    }

    public static final class drawable {
        /**
         * title返回
         */
        public static final int jc_back = 2131231919;
        /**
         * 错误重试按钮选择
         */
        public static final int jc_click_error_selector = 2131231921;
        /**
         * 按钮暂停
         */
        public static final int jc_click_pause_selector = 2131231922;
        /**
         * 按钮播放
         */
        public static final int jc_click_play_selector = 2131231923;
        /**
         * 进度,dialog,进度样式
         */
        public static final int jc_dialog_progress = 2131231924;
        /**
         * 进度,dialog,选择背景
         */
        public static final int jc_dialog_progress_bg = 2131231925;
        /**
         * 全屏
         */
        public static final int jc_enlarge = 2131231926;
        /**
         * 错误普通
         */
        public static final int jc_error_normal = 2131231927;
        /**
         * 错误按下
         */
        public static final int jc_error_pressed = 2131231928;
        /**
         * 暂停普通
         */
        public static final int jc_pause_normal = 2131231932;
        /**
         * 暂停按下
         */
        public static final int jc_pause_pressed = 2131231933;
        /**
         * 播放普通
         */
        public static final int jc_play_normal = 2131231934;
        /**
         * 播放按下
         */
        public static final int jc_play_pressed = 2131231935;
        /**
         * 进度,底部,进度样式
         */
        public static final int jc_progress = 2131231936;
        /**
         * 进度,底部,seek progress样式
         */
        public static final int jc_seek_progress = 2131231937;
        /**
         * 进度,底部,seek 样式
         */
        public static final int jc_seek_thumb = 2131231938;
        /**
         * 进度,底部,按钮正常样式
         */
        public static final int jc_seek_thumb_normal = 2131231939;
        /**
         * 进度,底部,按钮按下效果
         */
        public static final int jc_seek_thumb_pressed = 2131231940;
        /**
         * 缩小
         */
        public static final int jc_shrink = 2131231941;
        public static final int jc_title_bg = 2131231942;
        /**
         * 暂停
         */
        public static final int jc_video_pause = 2131231943;
        /**
         * 音量
         */
        public static final int jc_volume_icon = 2131231944;
        /**
         * 音量,dialog,进度背景
         */
        public static final int jc_volume_progress_bg = 2131231945;
        /**
         * 快进
         */
        public static final int jc_forward_icon = 2131231929;
        /**
         * 快退
         */
        public static final int jc_backward_icon = 2131231920;
        /**
         * 加载图片
         */
        public static final int jc_loading = 2131231930;
        /**
         * 加载图片背景
         */
        public static final int jc_loading_bg = 2131231931;

        private drawable() {
        }
    }

    public static final class id {
        /**
         * title返回
         */
        public static final int back = 2131296342;
        /**
         * 底部进度
         */
        public static final int bottom_progressbar = 2131296378;
        /**
         * 封面
         */
        public static final int cover = 2131296526;
        public static final int current = 2131296529;
        public static final int duration_image_tip = 2131296570;
        public static final int duration_progressbar = 2131296571;
        /**
         * 全屏
         */
        public static final int fullscreen = 2131296663;
        /**
         * 底边栏
         */
        public static final int layout_bottom = 2131297074;
        /**
         * 顶边栏
         */
        public static final int layout_top = 2131297083;
        /**
         * 加载
         */
        public static final int loading = 2131297266;
        /**
         * 进度
         */
        public static final int progress = 2131297432;
        /**
         * 开始按钮
         */
        public static final int start = 2131297888;
        /**
         * 容器
         */
        public static final int surface_container = 2131297905;
        public static final int thumb = 2131297949;
        /**
         * 标题
         */
        public static final int title = 2131297967;
        public static final int total = 2131297987;
        public static final int tv_current = 2131298093;
        public static final int tv_duration = 2131298117;
        /**
         * 音量
         */
        public static final int volume_progressbar = 2131303116;

        private id() {
        }
    }

    public static final class layout {
        /**
         * 基本视频布局
         */
        public static final int jc_layout_base = 2131432353;
        /**
         * 简单实现
         */
        public static final int jc_layout_standard = 2131432354;
        /**
         * 进度dialog
         */
        public static final int jc_progress_dialog = 2131432355;
        /**
         * 音量dialog
         */
        public static final int jc_volume_dialog = 2131432356;

        private layout() {
        }
    }

    public static final class string {
        /**
         * 没有资源地址
         */
        public static final int no_url = 2131690092;
        /**
         * 不是在wifi状态下提示
         */
        public static final int tips_not_wifi = 2131690288;
        /**
         * 不是在wifi状态下取消
         */
        public static final int tips_not_wifi_cancel = 2131690289;
        /**
         * 不是在wifi状态下确定
         */
        public static final int tips_not_wifi_confirm = 2131690290;

        private string() {
        }
    }

    public static final class style {
        public static final int jc_popup_toast_anim = 2131755438;
        /**
         * 进度dialog样式
         */
        public static final int jc_style_dialog_progress = 2131755439;
        public static final int jc_vertical_progressBar = 2131755440;

        private style() {
        }
    }
}
