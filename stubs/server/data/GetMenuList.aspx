{"version":"1","menuList":[
 {"menuName":"卫星云图","menuType":"title","subMenuList":[
   {"menuName":"海洋云图动画","menuType":"menu","actionType":"anim","actionUrl":"cloud_anim.xml","tag":"cloud_anim","duration":500},
   {"menuName":"海表温度","menuType":"menu","actionType":"image","actionUrl":"sst_image.xml","tag":"sst_image"}]},
 {"menuName":"海洋产品","menuType":"title","subMenuList":[
   {"menuName":"更多海洋产品","menuType":"menu","actionType":"menu","actionUrl":"GetOceanMenu.aspx","tag":"ocean_menu"}]}]}
