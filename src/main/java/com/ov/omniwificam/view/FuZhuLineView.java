/*
 * Draws guide lines over a quadrilateral given by four points: ticks along its left and right
 * edges, horizontal stubs at its top, middle and bottom, and a vertical mark at the bottom centre.
 * onDraw gets the screen slopes of the left (points 0 and 3) and right (points 1 and 2) edges from
 * gettan. It passes corners or edge midpoints to drawleft, drawright and drawcenter, which all
 * draw with the one shared paint whose colour onDraw sets per group. onDraw ends with invalidate,
 * so the view keeps redrawing and shows points changed in place.
 */
package com.ov.omniwificam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class FuZhuLineView extends View{
	private Paint paint=new Paint();
	//四个点
	private Point []points=new Point[4];
	public Point[] getPoints() {
		return points;
	}
	/**
	 * The array needs at least four non-null points, since onDraw reads indexes 0 to 3.
	 */
	public void setPoints(Point[] points) {
		this.points = points;
	}


	public FuZhuLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
      for (int i = 0; i <4; i++) {
    	  points[i]=new Point();
      }	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		/**
		 * 先得到各两边直线的斜率
		 * //由各个点得关键值
		 * 
		 * **/
		
		float tanleft=-this.gettan(points[0],points[3]);
		// The left slope is negated because drawleft steps y the opposite way from drawright, so
		// both ticks end up lying along their edge.
		float tanright=this.gettan(points[1],points[2]);
		//外框线
		paint.setColor(Color.GREEN);
		drawleft(points[0],canvas,tanleft,60,60);
		drawright(points[1],canvas,tanright,60,60);
		drawcenter(points[0],canvas,60,points[1]);
		//中间线
		paint.setColor( Color.YELLOW);    
		drawcenter(getmidPoint(points[0],points[3]),canvas,60,getmidPoint(points[1],points[2]));
		drawleft(getmidPoint(points[0], points[3]), canvas, tanleft, 60, 60);
		drawright(getmidPoint(points[1],points[2]),canvas,tanright,60,60);
		
		paint.setColor( Color.RED);
		//底边
		drawright(points[2],canvas,tanright,60,60);
		drawleft(points[3],canvas,tanleft,60,60);
		drawcenter(points[3],canvas,60,points[2]);
		
		
		//辅助线
		canvas.drawLine(getmidPoint(points[2],points[3]).x,getmidPoint(points[2],points[3]).y,getmidPoint(points[2],points[3]).x,getmidPoint(points[2],points[3]).y-60,paint);
		canvas.drawLine(getmidPoint(points[2],points[3]).x,getmidPoint(points[2],points[3]).y,getmidPoint(points[2],points[3]).x,getmidPoint(points[2],points[3]).y+60,paint);
		//实时调用
		invalidate();
		
	}
	    public void drawleft(Point point,Canvas canvas,float tan,int dm,int dx){
	    Point curPoint=new Point();
	    //由斜率把长度 dm 分解为 x、y 方向的偏移
	    double offsetX=dm/Math.sqrt((1+tan*tan));
	    // Example: tan 0.75 and dm 60 give a root of 1.25, offsetX 48 and y 36, a step of length
	    // 60 each way.
	    curPoint.x=(int) offsetX;
		curPoint.y=(int)(offsetX*tan);
		// y comes from the unrounded x, so the tick keeps its length dm on steep edges. When x
		// truncates to 0 a vertical segment of dm/2 each way is drawn as well; for a vertical
		// edge, whose y is 0 too, it is the only one.
		if (curPoint.x==0) {
			canvas.drawLine(point.x,point.y,point.x,point.y-(dm/2),paint);
			canvas.drawLine(point.x,point.y,	 point.x,point.y+(dm/2),paint);
		}
		//利用上面的算出的值就可以利用线性关系算出 任意一条直线上相邻的两个点
		canvas.drawLine(point.x, point.y, point.x+ curPoint.x, point.y- curPoint.y, paint);
		canvas.drawLine(point.x, point.y, point.x-curPoint.x, point.y+curPoint.y,paint);

	}
/**
 * Draws a dx-long stub inward from each point plus a dx-long segment centred on their midpoint,
 * all horizontal whatever the slope between the points.
 */
public void drawcenter(Point point,Canvas canvas,int dx,Point point1){
//先画各自的直线
	canvas.drawLine(point.x,point.y,point.x+dx,point.y,paint);
	canvas.drawLine(point1.x,point1.y,point1.x-dx,point1.y,paint);
//画中间的直线
	Point p=getmidPoint(point1,point);
	canvas.drawLine(p.x-dx/2,p.y, p.x+dx/2, p.y, paint);
}
	
    public void drawright(Point point,Canvas canvas,float tan,int dm,int dx){
	    Point curPoint=new Point();
	    //由斜率把长度 dm 分解为 x、y 方向的偏移
	    double offsetX=dm/Math.sqrt((1+tan*tan));
	    curPoint.x=(int) offsetX;
		curPoint.y=(int)(offsetX*tan);
		if (curPoint.x==0) {
			canvas.drawLine(point.x,point.y,point.x,point.y-(dm/2),paint);
			canvas.drawLine(point.x,point.y,	 point.x,point.y+(dm/2),paint);
		}
		//利用上面的算出的值就可以利用线性关系算出 任意一条直线上相邻的两个点
		canvas.drawLine(point.x, point.y, point.x-curPoint.x, point.y-curPoint.y, paint);
		canvas.drawLine(point.x, point.y, point.x+curPoint.x,point.y+curPoint.y,paint);

	}
    //得到直线的斜率
public float gettan(Point point1,Point point2){
	    
	    // Equal x values make this float division infinite, which drawleft and drawright then
	    // treat as the vertical case.
	    return ((float)(point1.y-point2.y))/(point1.x-point2.x);
    }
    public Point getmidPoint(Point point1,Point point2){
    	Point point=new Point();
    	// Integer division truncates, so x values 3 and 6 give 4.
    	point.x=(point1.x+point2.x)/2;
    	point.y=(point1.y+point2.y)/2;
    	return point;
    }
	public Paint getPaint() {
		return paint;
	}

	/**
	 * onDraw overwrites the colour of whatever paint is set here.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	
}
