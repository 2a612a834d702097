/**
 * Makes this trigger the active camera when the hero stands inside its rectangle. checkActivation
 * returns false only when state[7] is 0 and isDisabled() holds. When state[7] is 1 and it is not
 * already active, it tests the hero's state[8], state[9] against getRect(). If cameraEnabled is
 * set and the hero is inside, it sets the previous camera's status to -1, takes over GameWorld's
 * focus actor and active camera, switches flagged party members to walking and clears input.
 * Exceptions are printed, and true is returned.
 */
public final class HeroCameraTrigger extends Catalog
{
	public boolean cameraEnabled = false;

	/** 空实现 */
	public final void onHit(final short bounds[])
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
			if (state[7] == 0)
			{
				if (isDisabled())
				{
					return false;
				}
			}

			// 当前正在操作的摄影机是本摄影机时不用再判断
			if (state[7] == 1 && GameWorld.activeCamera != this)
			{
				final Catalog hero = GameWorld.hero;
				short rect[] = getRect();
				if (cameraEnabled
						&& VisualEffects.contains(hero.state[8], hero.state[9], rect[0], rect[1], rect[2], rect[3]))
				{
					System.out.println("摄像头已经激活!! actorID =" + state[1]);
					// 关闭之前激活的摄像头
					if (GameWorld.activeCamera != null && GameWorld.activeCamera != this)
					{
						GameWorld.activeCamera.status = -1;
						setFlag(256);
					}
					GameWorld.focusActor = GameWorld.getActor(state[1]);
					GameWorld.activeCamera = this;
					GameWorld.cameraState = -1;
					for (int i = 0; i < 3; i++)
					{
						if (!GameWorld.party[i].hasFlag(8))
							continue;
						GameWorld.party[i].setAction(GameWorld.WALK);
					}

					Input.clear();
				}
				if (cameraEnabled
						&& !VisualEffects.contains(hero.state[8], hero.state[9], rect[0], rect[1], rect[2], rect[3]))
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
