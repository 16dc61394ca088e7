/*
 * Drives a computer-controlled archer. Each frame, act counts down and, when the time runs out and
 * no attack is running, starts attack. attack plays readyAttack, waits 0.6 seconds, then computes
 * an angle and power toward player 1 from a ballistic estimate with gravity 12, plus random noise
 * that shrinks as accuracy rises. attackAction then grows the guide line from zero to those values
 * over one second before firing through the agent. Once the agent is dead, act counts the kill
 * once and schedules a replacement enemy, platform clearing and removal of this enemy at 0.5, 1
 * and 4 seconds.
 */
package com.drametra.archery.entities;

import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RealTimeRobotInputActor extends Actor {

    private RealTimePlayerAgent playerAgent ;

    //[0,1]
    private float accuracy = 0;  //命中率

    /**
     * Set by attack and cleared by the guide action when it fires or finds the agent dead; while
     * set, act does not count down.
     */
    private boolean attacking = false ;

    /**
     * duration is the gap between attacks; leftTime starts at the constructor's delay, so the
     * first attack waits delay seconds instead.
     */
    private float duration = 1 ;
    private float leftTime = 0 ;

    /**
     * Makes the death handling in act run only once, although act keeps running every frame after
     * death.
     */
    private boolean dieFlag = false ;

    private boolean isPause = false ;

    public RealTimeRobotInputActor(RealTimePlayerAgent playerAgent ,float accuracy ,float delay ,float duration){
        this.playerAgent = playerAgent ;
        this.accuracy = accuracy ;
        this.duration = duration ;
        leftTime = delay ;
    }

    public void pause(){
        isPause = true ;
    }

    public void resume(){
        isPause = false ;
    }

    @Override
    public void act(float delta) {
        super.act(delta) ;

        // super.act has already run, so actions already added, such as the guide animation, keep
        // going while paused; only the countdown and death handling stop.
        if(isPause) {
            return ;
        }

        if(!playerAgent.isDead()){
            if(!attacking){
                leftTime -= delta ;
                // The countdown restarts at duration before attack begins, but it stays frozen
                // while attacking is true.
                if(leftTime<0){
                    leftTime = duration ; //设定间隔时间
                    attack();
                }
            }
        }else{
            if(!dieFlag){
                dieFlag = true ;
                playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().addKillNum();
                //补上一角色
                new KTimer(0.5f ,new KCallback(){
                    @Override
                    public void onCallback(boolean isLastOne) {
                        playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().loadEnemy(SV.getRandomRoleId()) ;
               }});
                //1秒去除平台
                new KTimer(1f ,new KCallback(){
                    @Override
                    public void onCallback(boolean isLastOne) {
                        playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().clearPlatform(RealTimeRobotInputActor.this) ;
               }});
                //4秒去除角色
                new KTimer(4f ,new KCallback(){
                    @Override
                    public void onCallback(boolean isLastOne) {
                        playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().clearEnemy(RealTimeRobotInputActor.this) ;
               }});
            }
        }
    }

    public void attack() {
        attacking = true ;

        // The pose plays first; aiming happens 0.6 seconds later in the timer callback.
        playerAgent.getRealTimeRoleRef().readyAttack();

        new KTimer(0.6f ,new KCallback(){
             @Override
             public void onCallback(boolean isLastOne) {

                 //瞄准对象
                 RealTimePlayerAgent player1 = playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getPlayer1();
                 if(player1!=null && !player1.isDead()){

                     RealTimeRole srcRole = playerAgent.getRealTimeRoleRef();
                     RealTimeRole dstRole = player1.getRealTimeRoleRef();

                     // Positions are scaled by 0.0125, and each y gets a random offset of up to 50
                     // either way before scaling, so shots vary; g is the gravity used for the
                     // flight times below.
                     float g = 12 ;

                     float X0 = srcRole.getX()*0.0125f ;
                     float Y0 = (srcRole.getY()+(GM.instance().getRandom().nextFloat()-0.5f)*100)*0.0125f ;

                     float X2 = dstRole.getX()*0.0125f ;
                     float Y2 = (dstRole.getY()+(GM.instance().getRandom().nextFloat()-0.5f)*100)*0.0125f ;

                     // Base launch angle is 45 plus a jitter between -15 and 15, giving 30 to 60
                     // degrees.
                     float degree = 45 + GM.instance().getRandom().nextFloat()*30 - 15 ;

                     // limit_degree is the angle of the straight line to the target. If the target
                     // is higher and the base angle is below that line, the angle becomes 1.3
                     // times it, e.g. a 40 degree line gives 52. If the target is lower and the
                     // line is steeper than 30, a flat 5 degree shot is used. Equal heights keep
                     // the base angle.
                     if(Y2>Y0){
                         //目标在上方，比较角度选择
                         float limit_degree = (float)(Math.atan(Math.abs((Y0-Y2) / (X0-X2))) * MathUtils.radiansToDegrees) ;
                         if(degree<limit_degree){
                             degree = 1.3f * (limit_degree) ;
                         }
                     }else if(Y2<Y0){
                         //目标在下方
                         float limit_degree = (float)(Math.atan(Math.abs((Y0-Y2) / (X0-X2))) * MathUtils.radiansToDegrees) ;
                         if(limit_degree>30){
                             degree = 5 ; //当角度超过限制值改为5
                         }
                     }

                     // The slope k is negated when the target is to the left. KMath turns it and
                     // both points into k_deg and the point (realX0, realY0), whose height is used
                     // below as the peak of the flight.
                     float k = (X0>X2?-1:1)*(float)Math.tan(MathUtils.degreesToRadians*degree) ;
                     float k_deg = KMath.calcK(k ,X0 ,Y0 ,X2 ,Y2) ;

                     float deltaX = Math.abs( X0 - X2 ) ;
                     float realX0 = KMath.calcX1(X0 ,Y0 ,X2 ,Y2 ,k_deg) ;
                     float realY0 = KMath.calcY1(X0 ,Y0 ,k_deg, realX0) ;

                     float t = 0 ;
                     float t0 = 0 ;
                     float t1 = 0 ;

                     // If realX0 lies between shooter and target on x (product negative), flight
                     // time is rise plus fall, t0 + t1; otherwise it is their difference. With
                     // realY0 - Y0 = 6 and g = 12, t0 = 1.
                     if((X0-realX0)*(X2-realX0)<0){
                         t0 = (float)Math.sqrt(2*(realY0-Y0)/g) ; //往上
                         t1 = (float)Math.sqrt( 2*(realY0-Y2)/g ) ; //往下
                         t = t0 + t1 ;
                     }else{
                         t0 = (float)Math.sqrt(2*(realY0-Y0)/g) ; //往上
                         t1 = (float)Math.sqrt( 2*(realY0-Y2)/g ) ; //往下
                         t = Math.abs(t0-t1) ;
                     }

                     // Horizontal speed covers deltaX in time t, vertical speed g*t0 reaches the
                     // peak after t0, and power is the length of that vector, e.g. Vx0 = 3 and Vy0
                     // = 4 give 5.
                     float Vx0 = deltaX/t ;
                     float Vy0 = g*t0 ;
                     float power = (float)Math.sqrt(Vx0*Vx0 + Vy0*Vy0);

                     //accuracy==1 力度和角度百分比影响最小化
                     degree = MathUtils.clamp((1+(GM.instance().getRandom().nextFloat()-0.5f)*(1-accuracy)*0.2f)*degree, -10, 80) ;
                     // With the line above, angle and power are each multiplied by 1 plus noise of
                     // up to 0.1*(1-accuracy) either way, so accuracy 0.5 gives up to 5 percent.
                     // The angle is then clamped to -10..80 and power capped at 26.
                     power = Math.min(26 ,((1+(GM.instance().getRandom().nextFloat()-0.5f)*(1-accuracy)*0.2f)*power));

                     attackAction(degree ,power);
                 }else{
                     // No target or a dead target means no shot; the role just goes idle.
                     playerAgent.getRealTimeRoleRef().idle();
                 }

              }
          }) ;

    }

    /**
     * Grows the guide linearly over delay (1 second): with degree 40 and power 20, at 0.25 seconds
     * it shows 10 degrees and power 5. After that it fires with degree when facing right or 180 -
     * degree when facing left, hides the guide, clears attacking and removes itself.
     */
    public void attackAction(final float degree ,final float power ) {
        // Resets the guide line to zero so the animation starts from nothing.
        this.playerAgent.setGuideLineValue(0, 0, playerAgent.getRealTimeRoleRef().isToRight()); //初始化默认值

        this.addAction(new Action(){

            float realDegree = 0 ;
            float realPower = 0 ;

            float time = 0 ;
            float delay = 1f ;

            boolean isFirst = true ;

            @Override
            public boolean act(float delta) {

                // If the agent dies mid-animation, the guide is hidden and attacking cleared
                // without firing.
                if(playerAgent.isDead()){
                    playerAgent.hideGuide();//消失guide
                    attacking = false ;
                    removeAction(this);
                }else{
                    if(isFirst){
                        isFirst = false ;
                        playerAgent.showGuide(); //预备伸出guide
                    }

                    time += delta ;
                    if(time<delay){
                        realDegree = time/delay*degree ;
                        realPower = time/delay*power ;
                        playerAgent.setDegree(realDegree, playerAgent.getRealTimeRoleRef().isToRight());
                        playerAgent.setPower(realPower); //修改显示guide的参数
                        playerAgent.setGuideLineValue(realPower,realDegree, playerAgent.getRealTimeRoleRef().isToRight());
                    }else{
                        if(playerAgent.getRealTimeRoleRef().isToRight()){
                            playerAgent.attack(degree, power);
                        }else{
                            playerAgent.attack(180-degree, power);
                        }
                        playerAgent.hideGuide();//消失guide

                        attacking = false ;
                        removeAction(this);//结束
                    }
                }

                // Returning false tells scene2d the action is unfinished; it ends only through the
                // removeAction calls above.
                return false;
            }

        });
    }
}
