package com.calnenix.android.imageviewer;

public final class R {
	
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0001;
		public static final int AppTheme=0x7f0b0002;
		public static final int CropButton=0x7f0b0003;
	}
	
    public static final class string {
		public static final int cancel=0x7f0a0006;
        public static final int no_storage_card=0x7f0a0044;
        public static final int not_enough_space=0x7f0a0045;
        public static final int preparing_card=0x7f0a004e;
        public static final int save=0x7f0a0061;
        public static final int saving_image=0x7f0a0063;
    }
    
    public static final class layout {
		public static final int activity_image_viewer=0x7f03000f;
		
        public static final int cropimage=0x7f030031;

        public static final int main=0x7f030040;
    }
    
    public static final class id {
		public static final int imageViewPager = 0x7f090054;
        public static final int discard = 0x7f0900b8;
        public static final int image = 0x7f0900b7;

		public static final int toWeb = 0x7f090055;
        public static final int rotateLeft = 0x7f0900b9;
        public static final int rotateRight = 0x7f0900ba;
        public static final int save=0x7f0900bb;
        public static final int mainLayout = 0x7f090053;
    }
    
    public static final class drawable {
    	public static final int btn_crop_operator = 0x7f020012;
        public static final int btn_crop_pressed = 0x7f020013;
        public static final int camera_crop_height = 0x7f02001d;
        public static final int camera_crop_width = 0x7f02001e;
        public static final int ic_launcher = 0x7f020399;
        public static final int ic_rotate_left = 0x7f0203a2;
        public static final int ic_rotate_right = 0x7f0203a3;
		public static final int image_default=0x7f0203b9;
		public static final int indicator_autocrop=0x7f0203bb;
		public static final int selector_crop_button = 0x7f0203fe;
		
		public static final int keep=0x7f0203bf;
    }
}
