public final class HeroCameraTrigger extends Catalog
{
	public boolean cameraEnabled = false;

	/** 空实现 */
	public final void onHit(final short par1[])
	{
	}

	/** 空实现 */
	public final void onRelease()
	{
	}

	/** 用来激活活动区的摄像头 */
	public final boolean checkActivation()
	{
		try
		{
			if (attrs[7] == 0)
			{
				if (isBlocked())
				{
					return false;
				}
			}

			// 当前正在操作的摄影机是本摄影机时不用再判断
			if (attrs[7] == 1 && Stage.activeCamera != this)
			{
				final Catalog hero = Stage.hero;
				short rect[];
				rect = getRect();
				if (cameraEnabled
						&& VisualEffects.pointInRect(hero.attrs[8], hero.attrs[9], rect[0], rect[1], rect[2], rect[3]))
				{
					System.out.println("摄像头已经激活!! actorID =" + attrs[1]);
					// 关闭之前激活的摄像头
					if (Stage.activeCamera != null && Stage.activeCamera != this)
					{
						Stage.activeCamera.status = -1;
						setFlag(256);
					}
					Stage.focusActor = Stage.getActor(attrs[1]);
					Stage.activeCamera = this;
					Stage.cameraState = -1;
					for (int i = 0; i < 3; i++)
					{
						if (!Stage.party[i].hasFlag(8))
							continue;
						Stage.party[i].setAction((short) 0);
					}

					Input.clear();
				}
				if (cameraEnabled
						&& !VisualEffects.pointInRect(hero.attrs[8], hero.attrs[9], rect[0], rect[1], rect[2], rect[3]))
				{
					System.out.println("The heros is out of the camera's active area");
				}
			}

		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

}
