{"version":"1","menuList":[
 {"menuName":"海洋产品","menuType":"title","subMenuList":[
   {"menuName":"海面风场动画","menuType":"menu","actionType":"anim","actionUrl":"cloud_anim.xml","tag":"wind_anim","duration":1000},
   {"menuName":"海表温度图","menuType":"menu","actionType":"image","actionUrl":"sst_image.xml","tag":"sst_list"}]}]}
